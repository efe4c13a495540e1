/*
 * Checks the text of Android EditText fields and shows the outcome through setError. Each nested
 * class implements Validator. validate decides whether the text passes, and the matching callback
 * either sets an error message or clears it with null. Most classes store their message in an
 * errorStr field during validate, so onValidationFailure has to run after validate on the same
 * instance. The static validate method at the end runs every validator given to it against one
 * view and reports whether all of them passed. The public static final instances are shared, so
 * their errorStr holds the message from whichever field was validated last.
 */
package ca.solredor.realtor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationHelper
{
	/**
	 * Ready-made shared validators. The LengthValidator arguments are (max, min), so
	 * NAME_LENGTH_VALIDATOR accepts 2 to 50 characters.
	 */
	public static final EmptynessValidator	EMPTY_TEXT_VALIDATOR				= new EmptynessValidator();
	public static final EmailFieldValidator	EMPTY_EMAIL_VALIDATOR				= new EmailFieldValidator();
	public static final LengthValidator		EMAIL_LENGTH_VALIDATOR				= new LengthValidator(50, 0);
	public static final LengthValidator		NAME_LENGTH_VALIDATOR				= new LengthValidator(50, 2);
	public static final LengthValidator		DISPLAY_NAME_LENGTH_VALIDATOR		= new LengthValidator(20, 2);
	public static final PhoneFieldValidator PHONE_FIELD_VALIDATOR				= new PhoneFieldValidator();
	public static final PhoneEmailFieldValidator PHONE_EMAIL_FIELD_VALIDATOR    = new PhoneEmailFieldValidator();
	public static final PasswordFieldValidator PASSWORD_FIELD_VALIDATOR			= new PasswordFieldValidator();
	public static final NameFieldValidator EMPTY_NAME_FIELD_VALIDATOR	      	= new NameFieldValidator();
	public static final PostalCodeFieldValidator CANADA_POSTAL_CODE_VALIDATOR 	= new PostalCodeFieldValidator(0);
	public static final PostalCodeFieldValidator US_POSTAL_CODE_VALIDATOR 		= new PostalCodeFieldValidator(1);
	
	/**
	 * Flags any '<' or '>' anywhere in the text; used with find by the name, password, search and
	 * notes checks.
	 */
	private static Pattern						invalidCharPattern					= Pattern.compile("([<>])");
	/**
	 * Flags text that looks like a web address, for example "site.com": one or more letters,
	 * digits, dots or hyphens, a dot, two or three letters, and a closing character that is not a
	 * dot, comma, parenthesis or whitespace.
	 */
	private static Pattern 						urlPatters 							= Pattern.compile("(((http|https|ftp)\\://))?[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3}(:[a-zA-Z0-9]*)?/?([a-zA-Z0-9\\-\\._\\?\\,\\'/\\\\\\+&amp;%\\$#\\=~])*[^\\.\\,\\)\\(\\s]");
	public static final String					NAME_REGEX							= "^[a-zA-Z(?:(?!0)\\d{1,2}|100)]$";

	/**
	 * Callers run validate first and then exactly one of the two callbacks, because the failure
	 * callbacks of most implementations read state that validate set.
	 */
	public static interface Validator<T>
	{
		public boolean validate(T view);

		public void onValidationSuccess(T view);

		public void onValidationFailure(T view);
	}

	/**
	 * Passes any non-empty text. MatchValidator and LengthValidator extend this class and reuse
	 * its callbacks.
	 */
	public static class EmptynessValidator implements Validator<EditText>
	{
		@Override
		public boolean validate(EditText view)
		{
			return !TextUtils.isEmpty(view.getText());
		}

		/**
		 * Uses the resource text as the error. If the lookup returns null, setError is not called,
		 * so any earlier error stays on the view.
		 */
		@Override
		public void onValidationFailure(EditText view)
		{
			Resource resource = ResourceDatabaseUtils.getResourceById(view.getContext(), "2093");
			
			if (resource != null)
			{
				view.setError(resource.Value);
			}
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}

	/**
	 * Chooses its pattern from the country code given to the constructor: 0 for Canadian postal
	 * codes, 1 for US zip codes.
	 */
	public static class PostalCodeFieldValidator implements Validator<EditText>
	{
		public String errorStr;
		private int mCountryCode = 0; // default country code for Canada
		
		public PostalCodeFieldValidator(int countryCode)
		{
			mCountryCode = countryCode;
		}
		
		@Override
		public boolean validate(EditText view)
		{
			Pattern pattern = null;
			if (mCountryCode == 0) {
				// canada postal code validation
				pattern = Pattern.compile(
			            "[A-Za-z]{1}[0-9]{1}[A-Za-z]{1}\\s{0,1}[0-9]{1}[A-Za-z]{1}[0-9]{1}");
			}
			if (mCountryCode == 1) {
				// US zip code validation
				pattern = Pattern.compile(
			            "(\\d{5})|(\\d{5}-\\d{4})");
			}
			// Any other country code fails here before errorStr is assigned, so
			// onValidationFailure would show whatever errorStr already holds, possibly null.
			if (pattern == null) return false;
	        // matches requires the whole text to fit the pattern. For example, "K1A 0B1" and
	        // "K1A0B1" pass for Canada, and "12345-6789" passes for the US.
	        if(!(pattern.matcher((view.getText().toString())).matches())){
	        	errorStr = "Invalid postal code.";
	        	return false;
	        }
			return true;
		}
		
		@Override
		public void onValidationFailure(EditText view)
		{
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}

	public static class PhoneFieldValidator implements Validator<EditText>
	{
		public String errorStr;
		@Override
		public boolean validate(EditText view)
		{
			// With matches, this accepts any text that contains at least one digit, such as
			// "abc1". The trailing bracket and sign class adds no further restriction.
			Pattern phonePattern = Pattern.compile(".*\\d+.*[\\(\\)\\+\\-]*");
			Matcher matcher = phonePattern.matcher(view.getText().toString());
			boolean phoneValid = matcher.matches();
			if (!phoneValid)
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "1329", "Please enter a valid phone number.");
				return false;
			}
			
			// The second rule caps the length at 40 characters and sets the same message as the
			// pattern failure.
			if ( view.getText().toString().length() > 40) {
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "1329", "Please enter a valid phone number.");
				return false;
			}
			return true;
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}
	
	/**
	 * Runs the same checks as PhoneFieldValidator but looks up a different resource id for its
	 * message.
	 */
	public static class PhoneEmailFieldValidator implements Validator<EditText>
	{
		public String errorStr;
		@Override
		public boolean validate(EditText view)
		{
			Pattern phonePattern = Pattern.compile(".*\\d+.*[\\(\\)\\+\\-]*");
			Matcher matcher = phonePattern.matcher(view.getText().toString());
			boolean phoneValid = matcher.matches();
			if (!phoneValid)
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2608", "Please enter a valid phone number.");
				return false;
			}
			
			if ( view.getText().toString().length() > 40) {
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2608", "Please enter a valid phone number.");
				return false;
			}
			return true;
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}

	/**
	 * The message resource id comes from the constructor, so every failure branch in this class
	 * shows the same resource text when one is found. The literal strings are only fallbacks.
	 */
	public static class EmailTextFieldValidator implements Validator<EditText>
	{
		public String errorStr;
		public int resId;
		public EmailTextFieldValidator(int resourceId) {
			resId = resourceId;
		}
		@Override
		public boolean validate(EditText view)
		{
			Pattern invalidPattern = Pattern.compile("([<>])");
			Matcher invalidMatcher = invalidPattern.matcher(view.getText().toString());
			if (invalidMatcher.find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), Integer.toString(resId), "The following characters are not allowed: < >");
				return false;
			}
			// Only the first character is checked here. Empty text skips these checks and then
			// fails the length rule below.
			if(view.getText().length() > 0){
				Pattern p = Pattern.compile("(^[0-9])");
				Matcher m = p.matcher(String.valueOf(view.getText().toString().charAt(0)));
				if(m.find())
				{
					errorStr = CREAUtils.getStringByResourceID(view.getContext(), Integer.toString(resId), "First and Last Names must start with a letter, not a number.");
					return false;
				}else{
					String singleCharacter = "";
					singleCharacter = String.valueOf(view.getText().toString().charAt(0));
					if(singleCharacter.equals(" ")){
						errorStr = CREAUtils.getStringByResourceID(view.getContext(), Integer.toString(resId), "First and Last Names must start with a letter, not a number.");
						return false;
					}
				}
				// The pattern is applied to the first character alone, so a special character
				// later in the text is allowed.
				Pattern specialCharsPattern = Pattern.compile("(.*[$&+,:;=?@#|'<>.^*()%!-].*)");
				Matcher specialCharsMatcher = specialCharsPattern.matcher(String.valueOf(view.getText().toString().charAt(0)));
				if(specialCharsMatcher.find())
				{
					errorStr = CREAUtils.getStringByResourceID(view.getContext(), Integer.toString(resId), "First and Last Names must start with a letter, not a number.");
					return false;
				}
			}
			// The length must be 2 to 50 characters after the first-character checks. For example,
			// "J" fails here with the "Invalid Characters" fallback.
			if ((view.getText().toString().length() >= 2) && (view.getText().toString().length() <= 50)) {
				return true;
			}
			
			errorStr = CREAUtils.getStringByResourceID(view.getContext(),  Integer.toString(resId), "Invalid Characters");
			return false;
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}
	
	/**
	 * Accepts empty text, because each pattern needs at least one character to match. Both of the
	 * later patterns are anchored with ^, so they test only the first character.
	 */
	public static class NameFieldValidator implements Validator<EditText>
	{
		public String errorStr;
		@Override
		public boolean validate(EditText view)
		{
			Matcher invalidMatcher = invalidCharPattern.matcher(view.getText().toString());
			if (invalidMatcher.find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2607", "The following characters are not allowed: < >");
				return false;
			}
			Pattern p = Pattern.compile("(^[0-9])");
			Matcher m = p.matcher(view.getText().toString());
			if(m.find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2647", "First and Last Names must start with a letter, not a number.");
				return false;
			}
			Pattern specialCharsPattern = Pattern.compile("(^[$&+,:;=?@#|'<>.^*()%!-])");
			Matcher specialCharsMatcher = specialCharsPattern.matcher(view.getText().toString());
			if(specialCharsMatcher.find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2647", "First and Last Names must start with a letter, not a number.");
				return false;
			}
			return true;
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}
	
	/**
	 * The checks run in order and each failure returns at once: at least 8 characters, no '<' or
	 * '>', at least one digit, and at least one character that is neither a word character nor '<'
	 * or '>'. For example, "abcdefg1" fails the last check, while "abcdef1@" passes.
	 */
	public static class PasswordFieldValidator implements Validator<EditText> {
		public String errorStr; 
		@Override
		public boolean validate(EditText view) {
			if(view.getText().length()<8){
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2648", "Password must be at least 8 characters and must contain at least 1 number and 1 special character but not \u201c<\u201d or \u201c>\u201d (for example \u201c@\u201d).");
				return false;
			}
			Matcher m = invalidCharPattern.matcher(view.getText().toString());
			if(m.find()){
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2648", "Password must be at least 8 characters and must contain at least 1 number and 1 special character but not \u201c<\u201d or \u201c>\u201d (for example \u201c@\u201d).");
				return false;
			}
			
			Pattern p = Pattern.compile(".*\\d+.*");
			m = p.matcher(view.getText().toString());
			if(!m.find()){
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2648", "Password must be at least 8 characters and must contain at least 1 number and 1 special character but not \u201c<\u201d or \u201c>\u201d (for example \u201c@\u201d).");
				return false;
			}
			
			p = Pattern.compile("([^\\w<>])");
			m = p.matcher(view.getText().toString());
			if(!m.find()){
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2648", "Password must be at least 8 characters and must contain at least 1 number and 1 special character but not \u201c<\u201d or \u201c>\u201d (for example \u201c@\u201d).");
				return false;
			}
            return true;
		}

		@Override
		public void onValidationFailure(EditText view) {
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view) {
			view.setError(null);
		}
		
	}

	public static class EmailFieldValidator implements Validator<EditText>
	{
		String errorStr;

		@Override
		public boolean validate(EditText view)
		{

			// The emptiness check uses the untrimmed text. Text of only spaces passes it, is
			// trimmed to nothing and then fails the pattern.
			if (TextUtils.isEmpty(view.getText()))
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2629", "Email address must contain \"@\" and \".\" Please try entering it again.");
				return false;
			}
			
			// CASE_INSENSITIVE lets the upper-case classes accept lower-case addresses. The
			// top-level part after the last dot must be 2 to 6 letters.
			Pattern emailRegex = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
			Matcher matcher = emailRegex.matcher(view.getText().toString().trim());

			if (!matcher.find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2629", "Email address must contain \"@\" and \".\" Please try entering it again.");
				return false;
			}

			return true;
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}

	}

	/**
	 * validate replaces the emptiness test with an exact, case-sensitive comparison against the
	 * stored string, so empty text passes when match is also empty.
	 */
	public static class MatchValidator extends EmptynessValidator
	{
		private String	match;
		private String  resId = "2649";

		public MatchValidator(String match)
		{
			this.match = match;
		}
		public MatchValidator(String match, String rcode)
		{
			this.match = match;
			this.resId = rcode;
		}
		@Override
		public boolean validate(EditText view)
		{
			return view.getText().toString().equals(match);
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			// The parent's resource message is set first. When the resId lookup succeeds, its
			// message overwrites the parent's, and when it returns null the parent's message is
			// kept.
			super.onValidationFailure(view);
			Resource resource = ResourceDatabaseUtils.getResourceById(view.getContext(), resId);
			
			if (resource != null)
			{
				view.setError(resource.Value);
			}
		}
	}

	/**
	 * When the one-argument constructor is used, minLength keeps Java's default of 0.
	 */
	public static class LengthValidator extends EmptynessValidator
	{
		int	maxLength;
		int	 minLength;

		public LengthValidator(int maxLength, int minLength)
		{
			this.maxLength = maxLength;
			this.minLength = minLength;
		}
		public LengthValidator(int maxLength)
		{
			this.maxLength = maxLength;
		}

		@Override
		public boolean validate(EditText view)
		{
			int count = view.getText().toString().length();
			// super.validate rejects empty text, so even EMAIL_LENGTH_VALIDATOR with a minimum of
			// 0 fails on an empty field.
			return super.validate(view) && count >= minLength && count <= maxLength;
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			int count = view.getText().toString().length();
			// The message is built from the bounds alone. For example, NAME_LENGTH_VALIDATOR shows
			// "Field must be between 2 and 50 characters".
			String s = "Field must be between " + String.valueOf(minLength) + " and " + String.valueOf(maxLength) + " characters";
			view.setError(s);
		}

	}
	
	public static class SearchNameValidator implements Validator<EditText>
	{
		String errorStr = "";

		@Override
		public boolean validate(EditText view)
		{
			
			String text = view.getText().toString();

			// The checks run in order: empty, more than 45 characters, '<' or '>', then
			// address-like text. Each failure stores its own resource message and returns at once.
			if (TextUtils.isEmpty(text))
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "4014");
				return false;
			}

			if (text.length() > 45)
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "4015");
				return false;
			}
			
			if (invalidCharPattern.matcher(text).find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "4016");
				return false;
			}
			
			if (urlPatters.matcher(text).find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "4017");
				return false;
			}

			return true;
		}

		@Override
		public void onValidationFailure(EditText view)
		{
			view.setError(errorStr);
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}
	
	/**
	 * This abstract class provides no onValidationFailure, so each concrete subclass supplies the
	 * method that shows errorStr.
	 */
	public static abstract class NotesValidationHelper implements Validator<EditText>
	{
		public String errorStr;

		@Override
		public boolean validate(EditText view)
		{
			// Limits notes to 300 characters. Text that passes that limit is then rejected for '<'
			// or '>' and for address-like text, in that order.
			if (view.getText().length() > 300)
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2609", "Your notes must be limited to 300 characters.");
				return false;
			}

			if (invalidCharPattern.matcher(view.getText().toString()).find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2608", "The following characters are not allowed: < >");
				return false;
			}

			if (urlPatters.matcher(view.getText().toString()).find())
			{
				errorStr = CREAUtils.getStringByResourceID(view.getContext(), "2607", "Your text cannot contain a URL or web address.");
				return false;
			}

			return true;
		}

		@Override
		public void onValidationSuccess(EditText view)
		{
			view.setError(null);
		}
	}

    /**
     * The message comes from the constructor and never changes. The resource form looks the
     * message up once, at construction.
     */
    public static class RegexValidator implements Validator<EditText> {
        private String errorStr;
        private String regex;

        public RegexValidator(String regex, String s) {
            this.regex = regex;
            this.errorStr = s;
        }
        public RegexValidator(Context context, String regex, int resourceId) {
            this.regex = regex;
            this.errorStr = CREAUtils.getStringByResourceID(context, String.valueOf(resourceId));
        }
        @Override
        public boolean validate(EditText view) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(view.getText().toString());

            // find accepts a match anywhere in the text unless the regex is anchored. For example,
            // "\\d" passes "a1".
            return matcher.find();
        }

        @Override
        public void onValidationFailure(EditText view) {
            view.setError(errorStr);
        }

        @Override
        public void onValidationSuccess(EditText view) {
            view.setError(null);
        }
    }

	/**
	 * Does not stop at the first failure. Every validator runs and calls its own callback, so a
	 * later validator on the same view can overwrite or clear the error an earlier one set. The
	 * method returns false if any validator failed, and true when none are given.
	 */
	public static <T extends View> boolean validate(T view, Validator<T>... validators)
	{
		boolean success = true;

		for (Validator<T> validator : validators)
		{
			if (validator.validate(view))
			{
				validator.onValidationSuccess(view);
			}
			else
			{
				validator.onValidationFailure(view);
				success = false;
			}
		}

		return success;
	}
}

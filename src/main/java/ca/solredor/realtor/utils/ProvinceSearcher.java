/*
 * Maps free-form address text to a Canadian province, as an index into rexs or as a two-letter
 * code, and maps province display names to tax codes. Matching lowercases the text and tries each
 * pattern from index 1 upward, taking the first that matches the whole string.
 * getProvinceCode(String) turns that index into a code through the private switch, so the order of
 * rexs and the cases of that switch must stay aligned.
 */
package ca.solredor.realtor.utils;

import android.text.TextUtils;

/**
 * Return which province we are talking about
 * 
 */
public class ProvinceSearcher {

	/**
	 * Index 0 is a placeholder for no province and is never tested. Each pattern needs whitespace
	 * before the name or code, and the abbreviations need whitespace after as well, so "toronto,
	 * on m5v" matches ON, while text ending in "on" or starting with "ontario" does not.
	 */
	private static String[] rexs = {
			"",
			"(.*\\salberta.*)$|(.*\\sab\\s.*)$",
			"(.*\\sontario.*)$|(.*\\son\\s.*)$",
			"(.*\\sbritish\\scolumbia.*)$|(.*\\sbc\\s.*)$",
			"(.*\\squebec.*)$|(.*\\sqc\\s.*)$",
			"(.*\\snova\\sscotia.*)$|(.*\\sns\\s.*)$",
			"(.*\\snew\\sbrunswick.*)$|(.*\\snb\\s.*)$",
			"(.*\\ssaskatchewan.*)$|(.*\\ssk\\s.*)$",
			"(.*\\smanitoba.*)$|(.*\\smb\\s.*)$",
			"(.*\\snunavut.*)$|(.*\\snu\\s.*)$",
			"(.*\\snewfoundland\\sand\\slabrador.*)$|(.*\\snewfoundland\\s&\\slabrador.*)$|(.*\\snl\\s.*)$",
			"(.*\\snorthwest\\sterritories.*)$|(.*\\snt\\s.*)$",
			"(.*\\sprince\\sedward\\sisland.*)$|(.*\\spe\\s.*)$",
			"(.*\\syukon.*)$|(.*\\syt\\s.*)$"};
	
	/**
	 * Returns the index of the province
	 * @param prov
	 * @return index of the province
	 */
	public static int getProvinceIndex (String prov) {
		if (TextUtils.isEmpty(prov))
			return 0;
		else {
			prov = prov.toLowerCase();
			int provincesCount = rexs.length;
		
			// An address that fits two patterns resolves to the lower index, so Alberta wins over
			// Ontario.
			for (int i = 1; i < provincesCount; ++i) {
				if (prov.matches(rexs[i]))
					return i;
			}
			
			return 0;
		}
	}
	
	public static String getProvinceCode (String prov) {
		if (TextUtils.isEmpty(prov))
			return null;
		else {
			prov = prov.toLowerCase();
			int provincesCount = rexs.length;
		
			for (int i = 1; i < provincesCount; ++i) {
				if (prov.matches(rexs[i]))
					return getProvinceCode(i);
			}
			
			return null;
		}
	}
	
	public static String getProvinceCodeForTaxes(String prov) {
		String result = "";
		// Expects the same display names that MortgageUtils.landTransferTax switches on, plus
		// Nunavut; other names return an empty string, and a null prov throws.
		switch(prov){
		case "Quebec":
			result = "QC";
			break;
		case "British Columbia":
			result = "BC";
			break;
		case "Ontario":
			result = "ON";
			break;
		case "Alberta":
			result = "AB";
			break;
		case "Prince Edward Island":
			result = "PE";
			break;
		case "New Brunswick":
			result = "NB";
			break;
		case "Nova Scotia, not Halifax County":
			// Nova Scotia outside Halifax County gets NS2 and Halifax County gets NS, so the two
			// rates stay distinct.
			result = "NS2";
			break;
		case "Nova Scotia, Halifax County":
			result = "NS";
			break;
		case "Newfoundland & Labrador":
			result = "NL";
			break;
		case "Saskatchewan":
			result = "SK";
			break;
		case "Manitoba":
			result = "MB";
			break;
		case "Yukon":
			result = "YT";
			break;
		case "Northwest Territories":
			result = "NT";
			break;
		case "Nunavut":
			result = "NU";
			break;
		}
		return result;
	}
	
	/**
	 * Get the Abbreviation of the province base on its index.
	 * @param i index of the province
	 * @return Abbreviation of the province
	 */
	private static String getProvinceCode (int i) {
		String result = "";
		// Case numbers follow the order of rexs, from 1 for Alberta to 13 for Yukon; any other
		// index gives an empty string, though the public caller passes only matched indices 1 to
		// 13.
		switch(i) {
			case 1:
				result = "AB";
				break;
			case 2:
				result = "ON";
				break;
			case 3:
				result = "BC";
				break;
			case 4:
				result = "QC";
				break;
			case 5:
				result = "NS";
				break;
			case 6:
				result = "NB";
				break;
			case 7:
				result = "SK";
				break;
			case 8:
				result = "MB";
				break;
			case 9:
				result = "NU";
				break;
			case 10:
				result = "NL";
				break;
			case 11:
				result = "NT";
				break;
			case 12:
				result = "PE";
				break;
			case 13:
				result = "YT";

		}
		return result;
	}
}

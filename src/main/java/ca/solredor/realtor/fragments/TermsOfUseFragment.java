package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;

/**
 * Shows the terms of use, title and text from the server's strings, in a scrolling page.
 */
public class TermsOfUseFragment extends Fragment {

    public TermsOfUseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prefs_legal_text, container, false);
        ((TextView) view.findViewById(R.id.prefs_legal_title)).setText(getTitle());
        // The texts mark their line breaks with a literal backslash-n.
        String text = getText().replace("\\n", "<br>").replace("\n", "<br>");
        ((TextView) view.findViewById(R.id.prefs_legal_text)).setText(Html.fromHtml(text));
        return view;
    }

    /**
     * The page title.
     */
    protected String getTitle() {
        return CREAUtils.getStringByResourceID(getActivity(), "2456", R.string.preference_support_terms_of_use);
    }

    /**
     * The page text, as HTML.
     */
    protected String getText() {
        return CREAUtils.getStringByResourceID(getActivity(), "2104");
    }
}

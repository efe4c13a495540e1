package ca.solredor.creaservice.core.requests;

import java.util.Locale;

public class BasePostParams {
    public String Lang; // Language Parameter for all the requests.

    {

        // Runs for every instance, subclasses included; any language other than French gives EN.
        Lang = Locale.getDefault().getLanguage().toUpperCase().equals("FR") ? "FR" : "EN";
    }
}

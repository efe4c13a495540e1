/*
 * Fills form post parameters for the consumer account update endpoint to add, remove or swap login
 * emails for a given UID. Lists of emails are joined into one comma-separated value.
 */
package ca.solredor.creaservice.core.requests;

import java.util.List;

public class SetAccountInfoRequest extends BaseFormPostRequest {

    public SetAccountInfoRequest() {
        super("Consumer.svc/setAccountInfo?");

    }

    public void addEmailsPostParams(String UID, List<String> toAdds) {

        mFormParams.setParam("UID", UID);
        mFormParams.setParam("addLoginEmails", concatEmails(toAdds));

    }

    public void removeEmailsPostParams(String UID, List<String> toRemove) {

        mFormParams.setParam("UID", UID);
        mFormParams.setParam("removeLoginEmails", concatEmails(toRemove));

    }

    public void changeEmailParams(String UID, String toRemove, String toAdds) {

        mFormParams.setParam("UID", UID);
        mFormParams.setParam("removeLoginEmails", toRemove);
        mFormParams.setParam("addLoginEmails", toAdds);
    }

    /**
     * Puts a comma after every item but the last: ["a","b","c"] gives "a,b,c", a single item gives
     * that item with no comma, and an empty list gives "".
     */
    private String concatEmails(List<String> list) {

        StringBuilder builder = new StringBuilder();

        int index = 0;
        for (String str : list) {

            builder.append(str);

            if (index < list.size() - 1) {
                builder.append(",");
            }

            index++;
        }

        return builder.toString();
    }

}

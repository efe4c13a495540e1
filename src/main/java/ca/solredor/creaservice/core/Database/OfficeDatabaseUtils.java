/*
 * Rebuilds the plain Phones, Websites and Emails lists of Organization objects from their
 * PhoneCollection, WebsiteCollection and EmailCollection fields after they are read through
 * DatabaseUtils. Lists already present are appended to, not replaced, so items already in them
 * stay ahead of the copied ones.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;

import ca.solredor.creaservice.core.model.Email;
import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.creaservice.core.model.Phone;
import ca.solredor.creaservice.core.model.Website;

import java.util.ArrayList;
import java.util.List;

public class OfficeDatabaseUtils {
    public static List<Organization> getAllOffices(Context context) {
        try {
            List<Organization> offices = DatabaseUtils.getAllOrganizations(context);
            for (Organization o : offices) {
                if (o.Phones == null) o.Phones = new ArrayList<>();
                for (Phone phone : o.PhoneCollection) {
                    o.Phones.add(phone);
                }
            }
            return offices;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static void reconstructOffice(Organization org) {
        try {
            if (org.Phones == null) org.Phones = new ArrayList<>();
            if (org.Websites == null) org.Websites = new ArrayList<>();
            if (org.Emails == null) org.Emails = new ArrayList<>();
            for (Phone phone : org.PhoneCollection) {
                org.Phones.add(phone);
            }
            for (Website website : org.WebsiteCollection) {
                org.Websites.add(website);
            }
            for (Email email : org.EmailCollection) {
                org.Emails.add(email);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

/*
 * Parses one pipe-delimited address string into street, box number, city, province and postal
 * code, and leaves any field it cannot reach as an empty string. All the work happens in the
 * constructor, and any parsing exception is swallowed, so fields filled before the failure keep
 * their values.
 */
package ca.solredor.realtor.model;

public class Address {
    public String street = "";
    public String city = "";
    public String province = "";
    public String postalCode = "";
    public String boxNumber = "";

    public Address(String addressString) {
        try {
            String streetCity = addressString.trim().replaceAll(" +", " ");
            String []streetAndCity = streetCity.split("\\|");
            streetCity = streetAndCity[streetAndCity.length-1];
            if (streetAndCity.length == 2) {
                if (streetAndCity[0].contains("Box")) {
                    boxNumber = streetAndCity[0];
                } else {
                    street = streetAndCity[0];
                }
            } else if (streetAndCity.length == 3) {
                street = streetAndCity[0];
                boxNumber = streetAndCity[1];
            }
            String cityProvincePostal[] = streetCity.split(",");
            city = cityProvincePostal[0];
            // The text after the comma starts with a space, so index 0 is empty; for "S|C, P Z"
            // this gives street S, city C, province P and postal Z.
            String provincePostal[] = cityProvincePostal[1].split(" ");
            province = provincePostal[1];
            postalCode = provincePostal[2];
        } catch (Exception ex) {
            // Address hors provinces en place
        }
    }
}

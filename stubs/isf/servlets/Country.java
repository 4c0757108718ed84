/* Stand-in for the IS Framework's isf.servlets.Country. */
package isf.servlets;

import java.io.Serializable;

public class Country implements Serializable {

    private String countryCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}

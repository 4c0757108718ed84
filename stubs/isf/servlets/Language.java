/* Stand-in for the IS Framework's isf.servlets.Language. */
package isf.servlets;

import java.io.Serializable;

public class Language implements Serializable {

    private String languageCode;

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}

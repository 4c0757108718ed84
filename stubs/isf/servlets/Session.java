/* Stand-in for the IS Framework's isf.servlets.Session: who calls, in which language, with which method. */
package isf.servlets;

import java.io.Serializable;

public class Session implements Serializable {

    private final User user;
    private final Country country;
    private final Language language;
    private final Profile profile;
    private final Method method;

    public Session(User user, Country country, Language language, Profile profile, Method method) {
        this.user = user;
        this.country = country;
        this.language = language;
        this.profile = profile;
        this.method = method;
    }
}

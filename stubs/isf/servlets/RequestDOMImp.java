/*
 * Stand-in for the IS Framework's isf.servlets.RequestDOMImp: a request read from a document whose root is
 * <content method=".." user=".." userName=".." profileId=".." language=".." country="..">.
 */
package isf.servlets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RequestDOMImp implements Request {

    protected Document _document;

    public RequestDOMImp(Document document) {
        _document = document;
    }

    public void setDocument(Document document) {
        _document = document;
    }

    private String attribute(String name) throws InvalidRequest {
        if (_document == null) {
            throw new InvalidRequest("The request has no document");
        }
        Element content = _document.getDocumentElement();
        return content.hasAttribute(name) ? content.getAttribute(name) : null;
    }

    private long number(String name) throws InvalidRequest {
        String text = attribute(name);
        try {
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new InvalidRequest("Attribute " + name + " is not a number: " + text);
        }
    }

    public Method getMethod() throws InvalidRequest {
        Method method = new Method();
        method.setMethodName(attribute("method"));
        return method;
    }

    public User getUser() throws InvalidRequest {
        User user = new User();
        user.setId(number("user"));
        user.setName(attribute("userName"));
        return user;
    }

    public Profile getProfile() throws InvalidRequest {
        Profile profile = new Profile();
        profile.setId(number("profileId"));
        return profile;
    }

    public Language getLanguage() throws InvalidRequest {
        Language language = new Language();
        language.setLanguageCode(attribute("language"));
        return language;
    }

    public Country getCountry() throws InvalidRequest {
        Country country = new Country();
        country.setCountryCode(attribute("country"));
        return country;
    }
}

/*
 * An organization's icon URL and name; ShareDialogHelper reads the name.
 */
package co.classplus.app.data.model.login_signup_otp;

public class OrganizationDetails {
    public String appIconUrl;
    public String orgName;
}

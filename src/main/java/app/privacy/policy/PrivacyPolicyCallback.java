/*
 * Handlers for agree and disagree clicks, plus the policy info that the link opens.
 */
package app.privacy.policy;

public interface PrivacyPolicyCallback {

    void onAgree();

    void onDisagree();

    PrivacyPolicyInfo getPolicyInfo();

}

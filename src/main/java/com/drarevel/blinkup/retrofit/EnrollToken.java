package com.drarevel.blinkup.retrofit;

/**
 * Body of an enrol token request. A null plan ID is left out of the JSON, and the server then
 * starts a new plan.
 */
public class EnrollToken {

    public String plan_id;

    public EnrollToken(String planId) {
        this.plan_id = planId;
    }

    public static class EnrollTokenResponse {
        public String token_id;
        public String plan_id;
    }
}

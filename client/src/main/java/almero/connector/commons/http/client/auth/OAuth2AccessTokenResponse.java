package almero.connector.commons.http.client.auth;

import com.fasterxml.jackson.annotation.JsonProperty;

/** The token endpoint's answer; its lifetime is in seconds. */
public class OAuth2AccessTokenResponse {
    @JsonProperty("access_token")
    private String accessToken;
    /**
     * A missing expires_in stays 0, so the cached token expires at once and every call fetches a
     * new one.
     */
    @JsonProperty("expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}

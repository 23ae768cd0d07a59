package com.fenvara.ipark.api;

import lombok.Data;

/**
 * Feedback form sent to the server; the text is Base64-encoded by the screen.
 */
@Data
public class IParkFeedback {
    String feedback;
    String appVersion;
    String osVersion;
}

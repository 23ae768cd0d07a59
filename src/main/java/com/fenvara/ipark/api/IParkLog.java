package com.fenvara.ipark.api;

import lombok.Data;

/**
 * Device log sent when the heart beat is lost: the car's position and the linked device's MAC.
 */
@Data
public class IParkLog {
    final double latitude;
    final double longitude;
    final String macAddress;
}

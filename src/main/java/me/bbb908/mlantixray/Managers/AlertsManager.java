package me.bbb908.mlantixray.Managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the UUIDs of the staff whose xray alerts are on.
 */
public class AlertsManager {
    private final Set<UUID> alertsEnabled = new HashSet<>();

    public Set<UUID> getAlertsEnabled() {
        return alertsEnabled;
    }

    /**
     * Flips the player's alerts; returns whether they are on now.
     */
    public boolean toggleAlerts(UUID playerUUID) {
        if (alertsEnabled.remove(playerUUID)) {
            return false;
        }
        alertsEnabled.add(playerUUID);
        return true;
    }
}

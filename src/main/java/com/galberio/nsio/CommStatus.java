package com.galberio.nsio;

/**
 * Receives the communication and UPS state changes seen by the protocol.
 */
public interface CommStatus {

    void commLost();

    void commResumed();

    void onBattery();

    void onLine();

    void batteryDepleted();

    void batteryNormal();

    void bypass();

    void inverter();

    void upsOverload();

    void upsNorload();
}

/*
 * Forwards only the two communication callbacks, as commLost(true) and commLost(false) on the
 * app's Status tool; the UPS state callbacks do nothing.
 */
package dalmerel;

import com.galberio.nsio.CommStatus;

/**
 * Shows on the Status tool when the communication with the unit is lost and resumed.
 */
public class CommHandler implements CommStatus {

    private final DalmeRelApp app;

    public CommHandler(DalmeRelApp app) {
        this.app = app;
    }

    @Override
    public void commLost() {
        // toolStatus is tested on each call, so a change reported while no Status tool is set is
        // dropped instead of throwing.
        if (app.toolStatus != null) {
            app.toolStatus.commLost(true);
        }
    }

    @Override
    public void commResumed() {
        if (app.toolStatus != null) {
            app.toolStatus.commLost(false);
        }
    }

    @Override
    public void onBattery() {
    }

    @Override
    public void onLine() {
    }

    @Override
    public void batteryDepleted() {
    }

    @Override
    public void batteryNormal() {
    }

    @Override
    public void bypass() {
    }

    @Override
    public void inverter() {
    }

    @Override
    public void upsOverload() {
    }

    @Override
    public void upsNorload() {
    }
}

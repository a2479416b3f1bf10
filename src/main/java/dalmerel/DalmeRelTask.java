package dalmerel;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

/**
 * A background task whose message and progress show in the status bar.
 */
public abstract class DalmeRelTask extends Task<Object, Void> {

    public DalmeRelTask(Application app) {
        super(app);
    }

    public void setString(String message) {
        setMessage(message);
    }

    /** Shows value of max, kept within 0..max. */
    public void setValue(int value, int max) {
        if (max <= 0) {
            setProgress(0);
        } else {
            setProgress(Math.max(0, Math.min(value, max)), 0, max);
        }
    }
}

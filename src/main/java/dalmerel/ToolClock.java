/*
 * Shows the UPS clock, as VirtualVUps.deviceTime last held it, beside the PC clock, and refreshes
 * both every second. The button queues a time write and a time read on the driver's GPSER, sets
 * the application's taskSize to those two requests and clicks DalmeRelView.phantom. A later tick
 * then shows whatever time the read left in deviceTime.
 */
package dalmerel;

import com.galberio.data.VirtualVUps;
import com.galberio.nsio.GPSER;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.jdesktop.jxlayer.JXLayer;

/**
 * Shows the UPS clock, as the last GT reply left it, beside the PC clock, and sets the UPS clock
 * to the PC's.
 */
public class ToolClock extends javax.swing.JPanel implements ToolInterface {

    private final DalmeRelInterface ui;
    private final SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    private JLabel upsLabel;
    private JLabel upsField;
    private JLabel pcLabel;
    private JLabel pcField;
    private JButton setButton;

    public ToolClock(DalmeRelInterface ui) {
        this.ui = ui;
        initComponents();
        // The PC time moves on; the UPS time shows the last reading.
        new Timer(1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                refresh(ToolClock.this.ui.getVirtualUPS());
            }
        }).start();
    }

    private void initComponents() {
        upsLabel = new JLabel("UPS date and time");
        upsField = new JLabel();
        pcLabel = new JLabel("PC date and time");
        pcField = new JLabel();
        setButton = new JButton("Set to PC time");

        setLayout(null);
        add(upsLabel);
        upsLabel.setBounds(10, 20, 150, 21);
        add(upsField);
        upsField.setBounds(170, 20, 200, 21);
        add(pcLabel);
        pcLabel.setBounds(10, 50, 150, 21);
        add(pcField);
        pcField.setBounds(170, 50, 200, 21);

        setButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                try {
                    // Any exception here, a failed cast included, is printed and ends the click
                    // before taskSize is set or phantom is clicked.
                    GPSER gpser = (GPSER) DalmeRelInterface.driver.getProtocol();
                    send(gpser);
                    // the time is written, then read back
                    DalmeRelApp.getApplication().taskSize = 2;
                    DalmeRelView.phantom.doClick();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /** Queues the PC time as the UPS time, then a new reading of the UPS clock. */
    public void send(GPSER gpser) throws Exception {
        // The time goes out as 12 digits, two each for day, month, year, hour, minute and second.
        // It is queued before the read so that the read-back follows the write.
        gpser.asyncExecute(gpser.setTime(new SimpleDateFormat("ddMMyyHHmmss").format(new Date())));
        gpser.asyncExecute(gpser.getTime());
    }

    public void refresh(VirtualVUps vu) {
        // A missing VirtualVUps, or one with no deviceTime yet, shows "not available" instead of a
        // time.
        upsField.setText(vu == null || vu.deviceTime == null ? "not available" : shown.format(vu.deviceTime.getTime()));
        pcField.setText(shown.format(new Date()));
    }

    public String getToolName() {
        return "Clock";
    }

    public String getToolDescription() {
        return "Show the UPS clock and set it to the PC time";
    }

    public ImageIcon getIconSmall() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/clock.png"));
    }

    public ImageIcon getIconBig() {
        return new ImageIcon(DalmeRelApp.class.getResource("resources/clockx.png"));
    }

    public JButton[] getButtons() {
        return new JButton[]{setButton};
    }

    public JXLayer getJXLayer() {
        return null;
    }
}

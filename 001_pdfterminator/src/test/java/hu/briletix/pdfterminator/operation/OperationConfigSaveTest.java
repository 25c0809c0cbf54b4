/*
 * Runs the barcode operation's config dialog as a user would, then saves a job whose criteria
 * carry that config and a text operation's config. JobConfigManagerV2 saves the job, and the job
 * is reloaded to check that both configs come back as their own classes with their values. A
 * helper thread finds the modal dialog among the open windows, fills its combo boxes and spinners
 * by their order in the component tree and presses OK. Finally the saved file is deleted and the
 * manager's earlier list is put back.
 */
package hu.briletix.pdfterminator.operation;

import static org.junit.jupiter.api.Assertions.*;

import hu.briletix.pdfterminator.application.Application;
import hu.briletix.pdfterminator.criteria.Criteria;
import hu.briletix.pdfterminator.job.config.v2.JobConfigManagerV2;
import hu.briletix.pdfterminator.job.config.v2.JobConfigV2;
import hu.briletix.pdfterminator.operation.barcode.AddBarcodeOperation;
import hu.briletix.pdfterminator.operation.text.AddTextOperation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.jdesktop.observablecollections.ObservableList;
import org.junit.jupiter.api.Test;

/**
 * The criteria editor's path: the operation's ConfigDialog fills a fresh config, the criterion takes
 * it, the wizard's job is saved by JobConfigManagerV2 and loaded back from its XML.
 */
class OperationConfigSaveTest {

    @Test
    void operationConfigsSetInTheDialogAreSavedInTheJobXmlAndReadBack() throws Exception {
        Application.loadConfig();
        Operation barcode = OperationManager.getCurrentInstance().getOperationInstance(AddBarcodeOperation.class);
        SetupContext setupContext = new SetupContext();
        // The dialog fills this config, and setupContext.getConfig later hands it to the
        // criterion.
        setupContext.setConfig(barcode.getConfig(null));
        // the modal dialog is answered from another thread, as a user would: pdf417, the
        // tracking number field, 20/150 mm, 60x20 mm, OK
        Thread user = new Thread(() -> answer(barcode.getConfigClass().getPackageName() + ".ConfigDialog"));
        user.start();
        // True means the dialog was closed with OK.
        assertTrue(barcode.showConfigDialog(setupContext));
        // Makes sure the helper thread has finished before the config is read.
        user.join();

        hu.briletix.pdfterminator.operation.text.Config text = new hu.briletix.pdfterminator.operation.text.Config();
        text.setText("Ref ${ugyiratszam}");
        text.setTextAlign(hu.briletix.pdfterminator.operation.text.Config.TextAlign.RIGHT);
        JobConfigV2 job = new JobConfigV2();
        // nanoTime keeps the name, and so the file name, apart from the jobs already in the
        // folder.
        job.setName("config-save-test-" + System.nanoTime());
        job.setCriteriaList(new ArrayList<>(Arrays.asList(
                criteria(AddBarcodeOperation.class, setupContext.getConfig()), criteria(AddTextOperation.class, text))));

        JobConfigManagerV2 manager = JobConfigManagerV2.getCurrentInstance();
        // Kept so it can be put back after loadConfigs rereads the folder.
        ObservableList<JobConfigV2> configList = manager.getConfigList();
        File jobFile = new File(Application.getJobsFolder(), job.getFileName());
        try {
            manager.saveConfig(job);
            // Rereads the job files, so the criteria below come from the saved XML, not from the
            // objects built here.
            manager.loadConfigs();
            List<Criteria> loaded = manager.getConfigByName(job.getName()).getCriteriaList();
            // every operation config has the XML alias "config": each must come back as its own class
            hu.briletix.pdfterminator.operation.barcode.Config b = (hu.briletix.pdfterminator.operation.barcode.Config) loaded.get(0).getOperationConfig();
            // The config string holds the code type, the field caption, the position as x/y and
            // the size as width x height.
            assertEquals("pdf417 " + Application.getBundle().getString("AddRagszamOperation.ragszam.caption") + " 20/150 60x20", b.getConfigString());
            hu.briletix.pdfterminator.operation.text.Config t = (hu.briletix.pdfterminator.operation.text.Config) loaded.get(1).getOperationConfig();
            assertEquals("Ref ${ugyiratszam}", t.getText());
            assertEquals(hu.briletix.pdfterminator.operation.text.Config.TextAlign.RIGHT, t.getTextAlign());
        } finally {
            jobFile.delete();
            // Puts back the list taken before the reload, which drops the test job from the
            // manager.
            manager.setConfigList(configList);
        }
    }

    static Criteria criteria(Class<?> operation, OperationBaseConfig config) {
        Criteria c = new Criteria();
        c.setName(operation.getSimpleName());
        c.setFieldName("system.field.id");
        c.setPredicateClassName("hu.briletix.pdfterminator.predicate.AlwaysPredicate");
        c.setOperationClassName(operation.getName());
        c.setOperationConfig(config);
        return c;
    }

    /** Waits for the dialog of the class to show, fills it on the event thread and presses OK; never leaves it open. */
    static void answer(String dialogClass) {
        Window dialog = null;
        try {
            // Polls every 50 ms, up to 200 times (10 s), for a showing window of exactly that
            // class.
            for (int i = 0; i < 200 && dialog == null; i++) {
                Thread.sleep(50);
                dialog = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w.getClass().getName().equals(dialogClass))
                        .findFirst().orElse(null);
            }
            Window shown = dialog;
            SwingUtilities.invokeAndWait(() -> {
                List<Component> all = new ArrayList<>();
                // collect lists components depth-first in tree order, and the test relies on that
                // order: the first combo is the code type, the second is the field, and the
                // spinners take x, y, width and height.
                collect(shown, all);
                List<JComboBox> combos = new ArrayList<>();
                List<JSpinner> spinners = new ArrayList<>();
                all.forEach(c -> {
                    if (c instanceof JComboBox) {
                        combos.add((JComboBox) c);
                    } else if (c instanceof JSpinner) {
                        spinners.add((JSpinner) c);
                    }
                });
                combos.get(0).setSelectedItem("pdf417");
                combos.get(1).setSelectedItem(Application.getBundle().getString("AddRagszamOperation.ragszam.caption"));
                int[] values = {20, 150, 60, 20};
                for (int i = 0; i < values.length; i++) {
                    spinners.get(i).setValue(values[i]);
                }
                // The OK button is found by its text from the bundle, so it matches whatever
                // language the bundle is in.
                all.stream().filter(c -> c instanceof JButton && ((JButton) c).getText().equals(Application.getBundle().getString("ConfigDialog.btnOk.text")))
                        .forEach(c -> ((JButton) c).doClick());
            });
        } catch (Exception ex) {
            // An exception here is only printed; the finally block still closes the window, so the
            // test thread is not left waiting.
            ex.printStackTrace();
        } finally {
            // not found in time: close whatever shows, so that no modal dialog keeps the test waiting
            Arrays.stream(dialog != null ? new Window[]{dialog} : Window.getWindows()).forEach(w -> SwingUtilities.invokeLater(w::dispose));
        }
    }

    /**
     * Adds each component before its children, so the list is in pre-order.
     */
    static void collect(Component component, List<Component> all) {
        all.add(component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, all);
            }
        }
    }
}

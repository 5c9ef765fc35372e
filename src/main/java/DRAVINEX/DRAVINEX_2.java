package DRAVINEX;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import lib.List;

import lib.Canvas;
import lib.MidControl;

public class DRAVINEX_2
extends MIDlet
implements Runnable,
CommandListener,
ItemStateListener,
MidControl {
    private static List sharedList = null;
    private static final Command cmdClearRam = new Command("\u041e\u0447\u0438\u0441\u0442\u043a\u0430 RAM", Command.OK, 11);
    private static final Command cmdAutoGcOn = new Command("\u041e\u0447\u0438\u0441\u0442\u043a\u0430 (ON)", Command.OK, 27);
    private static final Command cmdAutoGcOff = new Command("\u041e\u0447\u0438\u0441\u0442\u043a\u0430 (OFF)", Command.OK, 27);
    private static final Command cmdMemoryBack = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 10);
    private static final Command cmdSleepOn = new Command("\u0414\u0435\u0440\u0436.\u0440\u0435\u0436\u0438\u043c (ON)", Command.OK, 25);
    private static final Command cmdSleepOff = new Command("\u0414\u0435\u0440\u0436.\u0440\u0435\u0436\u0438\u043c (OFF)", Command.OK, 25);
    private static final Command cmdCatalogBack = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 26);
    private static final Command cmdSaveMap = new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", Command.SCREEN, 21);
    private static final Command cmdDelete = new Command("\u0423\u0434\u0430\u043b\u0438\u0442\u044c", Command.SCREEN, 19);
    private static final Command cmdEditEntry = new Command("\u0412\u044b\u0445\u043e\u0434", Command.SCREEN, 20);
    private static final Command cmdAddEntry = new Command("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u043d\u043e\u0432\u044b\u0439", Command.SCREEN, 18);
    private int editIndex;
    private static Throwable lastError = null;
    private static Displayable catalogReturn = null;
    private static Displayable editReturn = null;
    private static Alert alert = null;
    private static long lastAlertTime = 0L;
    private static int brightness = 30;
    private static Display display = null;
    private static Displayable savedDisplay = null;
    private static List startMenu = null;
    public static int now;
    private static lib.MIDlet[] running = null;
    private static MidletInfo[] infos = new MidletInfo[30];
    public static final PrintStream debugout = System.out;
    public static final Hashtable map = new Hashtable();
    private Thread sleepThread = null;
    private Thread gcThread = null;
    private static String password = null;
    private static String archivePath = null;
    private static String backgroundPath = "file:///E:/DRAVINEX.png";
    private static long sleepTimeout = 300000L;
    private static long gcInterval = 5000L;
    private boolean canLaunch = true;
    // >= 0: index of the midlet to launch, -1: sleep timer, -2: periodic gc
    private static int task = 0;
    private static int bgAlpha = 100;

    private List prepareList(String title) {
        if (sharedList == null) {
            sharedList = new List(title, List.IMPLICIT);
            sharedList.setCommandListener(this);
        } else {
            String oldTitle = sharedList.getTitle();
            sharedList.deleteAll();
            // Compared by reference, so this only matches when the title was set from the same
            // string literal passed in showCatalog. Each screen's commands are stripped before the
            // shared list is reused.
            if (oldTitle == "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0441\u043e\u0445\u0440.") {
                sharedList.removeCommand(cmdAddEntry);
                sharedList.removeCommand(cmdEditEntry);
                sharedList.removeCommand(cmdDelete);
                sharedList.removeCommand(cmdSaveMap);
                sharedList.removeCommand(cmdCatalogBack);
            } else {
                sharedList.removeCommand(cmdClearRam);
                sharedList.removeCommand(cmdAutoGcOn);
                sharedList.removeCommand(cmdAutoGcOff);
                sharedList.removeCommand(cmdMemoryBack);
                sharedList.removeCommand(cmdSleepOn);
                sharedList.removeCommand(cmdSleepOff);
            }
            sharedList.setTitle(title);
        }
        return sharedList;
    }

    private void showCatalog(Displayable from) {
        catalogReturn = from;
        List list = this.prepareList("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0441\u043e\u0445\u0440.");
        list.addCommand(cmdAddEntry);
        list.addCommand(cmdEditEntry);
        list.setSelectCommand(cmdEditEntry);
        list.addCommand(cmdDelete);
        list.addCommand(cmdSaveMap);
        list.addCommand(cmdCatalogBack);
        Enumeration enumeration = map.keys();
        while (enumeration.hasMoreElements()) {
            list.append((String)enumeration.nextElement(), null);
        }
        list.setCommandListener(this);
        display.setCurrent(list);
    }

    private void showMemory() {
        List list = this.prepareList("\u041f\u0430\u043c\u044f\u0442\u044c \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430");
        list.addCommand(cmdClearRam);
        // The ON or OFF command is chosen from whether the thread exists, so the menu shows the
        // action the toggle will take.
        list.addCommand(this.gcThread == null ? cmdAutoGcOn : cmdAutoGcOff);
        list.addCommand(cmdMemoryBack);
        list.addCommand(this.sleepThread == null ? cmdSleepOn : cmdSleepOff);
        list.setFitPolicy(List.TEXT_WRAP_ON);
        Runtime runtime = Runtime.getRuntime();
        list.append(new StringBuffer().append("RAM:").append(runtime.totalMemory() / 1024L).append(" k").toString(), null);
        list.append(new StringBuffer().append("\u0421\u0432\u043e\u0431\u043e\u0434\u043d\u043e RAM").append(runtime.freeMemory() / 1024L).append(" k").toString(), null);
        list.append(new StringBuffer().append("\u0422\u0435\u043c\u044b:").append(Thread.activeCount()).toString(), null);
        if (savedDisplay != null) {
            list.append("\u0414\u0438\u0441\u043f\u043b\u0435\u0439 : ", null);
            list.append(savedDisplay.toString(), null);
        }
        if (lastError != null) {
            list.append("\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 : ", null);
            list.append(lastError.toString(), null);
        }
        display.setCurrent(list);
    }

    private void showEditForm(Displayable from, String key, String value) {
        editReturn = from;
        Form form = new Form("\u0412\u044b\u0445\u043e\u0434");
        form.append(new TextField("\u041f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e:", key, 512, TextField.ANY));
        form.append(new TextField("\u041d\u043e\u0432\u044b\u0439:", value, 512, TextField.ANY));
        form.setCommandListener(this);
        form.addCommand(new Command("\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c", Command.OK, 22));
        form.addCommand(new Command("\u041e\u0442\u043c\u0435\u043d\u0430", Command.BACK, 23));
        display.setCurrent(form);
    }

    private static void saveMap() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("DRAVINEX_rms_urlmap", true);
            // An emptied map overwrites record 1 with zero bytes, which initialize then loads as
            // an empty map.
            if (map.isEmpty() && recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, new byte[0], 0, 0);
                recordStore.closeRecordStore();
                return;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            Enumeration enumeration = map.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String)enumeration.nextElement();
                dataOutputStream.writeUTF(key);
                dataOutputStream.writeUTF((String)map.get(key));
            }
            dataOutputStream.flush();
            dataOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            // The whole map lives in record 1 as UTF key and value pairs.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
            return;
        }
        catch (Exception exception) {
            // A failed save is shown, and the store is still closed.
            lib.Display.mc.showError(exception, lib.Display.mc);
            try { recordStore.closeRecordStore(); } catch (Exception closeException) {}
            return;
        }
    }

    private static String fieldText(Form form, int index) {
        return ((TextField)form.get(index)).getString();
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        }
        catch (Exception exception) {
            return fallback;
        }
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text);
        }
        catch (Exception exception) {
            return fallback;
        }
    }

    private void showStartMenu() {
        startMenu = new List("\u0421\u0442\u0430\u0440\u0442\u043e\u0432\u043e\u0435 \u043c\u0435\u043d\u044e", List.IMPLICIT);
        // When no archive path was loaded from settings, it defaults to the MIDlet name with .db
        // on drive E.
        if (archivePath == null) {
            archivePath = new StringBuffer().append("file:///E:/").append(this.getAppProperty("MIDlet-Name")).append(".db").toString();
        }
        String property;
        int index = 0;
        // Midlets are listed by application properties "0", "1" and so on, and reading stops at
        // the first missing number. infos holds 30, so numbering must stay below 30.
        while ((property = this.getAppProperty(String.valueOf(index))) != null) {
            MidletInfo midletInfo = MidletInfo.getInstance(property);
            infos[index] = midletInfo;
            startMenu.append(midletInfo.name, midletInfo.icon);
            ++index;
        }
        // running is indexed in step with the start menu rows and with infos.
        running = new lib.MIDlet[startMenu.size()];
        startMenu.addCommand(new Command("\u041f\u0443\u0441\u043a.", Command.SCREEN, 0));
        startMenu.addCommand(new Command("\u0417\u0430\u043a\u0440\u044b\u0442\u044c.", Command.SCREEN, 1));
        startMenu.addCommand(new Command("\u0421\u0432\u0435\u0440\u043d\u0443\u0442\u044c", Command.SCREEN, 5));
        startMenu.addCommand(new Command("\u0423\u0440\u043e\u0432\u0435\u043d\u044c \u044f\u0440\u043a\u043e\u0441\u0442\u0438", Command.SCREEN, 8));
        startMenu.addCommand(new Command("\u0418\u043d\u0434\u0438\u043a\u0430\u0442\u043e\u0440 heap", Command.SCREEN, 4));
        startMenu.addCommand(new Command("\u041e\u0431\u0449\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", Command.SCREEN, 3));
        startMenu.addCommand(new Command("\u0412\u044b\u0445\u043e\u0434", Command.EXIT, 2));
        startMenu.setCommandListener(this);
        display.setCurrent(startMenu);
        if (backgroundPath != null) {
            DRAVINEX_2.loadBackground();
        }
    }

    @Override
    public void run() {
        if (task >= 0) {
            try {
                MidletInfo midletInfo = infos[task];
                lib.MIDlet midlet = midletInfo.newInstance();
                if (midlet != null) {
                    running[task] = midlet;
                    startMenu.set(task, midletInfo.name, MidletInfo.runimg(midletInfo.icon));
                    midlet.start();
                }
            }
            catch (Throwable throwable) {
                this.showError(throwable, this);
            }
            // Reset even after a failed launch, so the start menu can launch again.
            this.canLaunch = true;
            return;
        }
        if (task == -1) {
            // sleep timer: close every running midlet and exit after the timeout
            try {
                // Interrupting this thread, as the OFF toggle does, ends the sleep by exception,
                // and the method returns without closing anything.
                Thread.sleep(sleepTimeout);
                for (int index = 0; index < running.length; ++index) {
                    if (running[index] == null) continue;
                    try {
                        running[index].notifyDestroyed();
                    }
                    catch (Throwable throwable) {}
                }
                this.notifyDestroyed();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
        // A gcInterval of 0 or less ends the thread at once. Otherwise it loops until interrupted
        // by the OFF toggle.
        if (gcInterval > 0L) {
            try {
                while (true) {
                    Thread.sleep(gcInterval);
                    System.gc();
                }
            }
            catch (Exception exception) {
            }
        }
    }

    @Override
    public void showError(Throwable throwable, Object object) {
        // Kept so the memory screen can show the last exception.
        lastError = throwable;
        showError(new StringBuffer().append(object).append(": ").append(throwable.toString()).toString());
    }

    public static void showError(String message) {
        // At most one alert per 1.5 seconds. Messages arriving sooner are dropped, not queued.
        if (System.currentTimeMillis() - lastAlertTime > 1500L) {
            lastAlertTime = System.currentTimeMillis();
            // The alert stays until dismissed.
            alert.setTimeout(Alert.FOREVER);
            alert.setString(message);
            // MIDP forbids an Alert as the screen shown after an alert, so the start menu is used
            // when an alert is already current.
            display.setCurrent(alert, display.getCurrent() instanceof Alert ? startMenu : display.getCurrent());
        }
    }

    // archive format per store: name, then (id, length, data) records, terminated by id 0
    private static void exportRms() {
        FileConnection fileConnection = null;
        try {
            fileConnection = (FileConnection)Connector.open(archivePath, Connector.WRITE);
            try {
                // truncate fails when the file does not exist yet, and create is tried instead.
                fileConnection.truncate(0L);
            }
            catch (Exception exception) {
                fileConnection.create();
            }
        }
        catch (Throwable throwable) {
            lib.Display.mc.showError(throwable, lib.Display.mc);
        }
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream = fileConnection.openDataOutputStream();
        }
        catch (Exception exception) {
            lib.Display.mc.showError(exception, lib.Display.mc);
            try { fileConnection.close(); } catch (Exception closeException) {}
            return;
        }
        try {
            String[] storeNames;
            int count;
            // listRecordStores gives null, not an empty array, when there is no store at all.
            if ((storeNames = RecordStore.listRecordStores()) != null && (count = storeNames.length) > 0) {
                for (int index = 0; index < count; ++index) {
                    int recordId;
                    String name = storeNames[index];
                    dataOutputStream.writeUTF(name);
                    RecordStore recordStore = RecordStore.openRecordStore(name, false);
                    RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
                    while (recordEnumeration.hasNextElement()) {
                        recordId = recordEnumeration.nextRecordId();
                        byte[] record = recordStore.getRecord(recordId);
                        dataOutputStream.writeInt(recordId);
                        // A null or empty record is written as length 0 with no data bytes, which
                        // importRms relies on.
                        if (record != null && record.length > 0) {
                            dataOutputStream.writeInt(record.length);
                            dataOutputStream.write(record);
                            dataOutputStream.flush();
                            continue;
                        }
                        dataOutputStream.writeInt(0);
                    }
                    dataOutputStream.writeInt(0);
                    recordStore.closeRecordStore();
                }
            }
            DRAVINEX_2.showError("\u0418\u043c\u043f\u043e\u0440\u0442 RMS");
        }
        catch (Throwable throwable) {
            lib.Display.mc.showError(throwable, lib.Display.mc);
        }
        finally {
            try {
                dataOutputStream.flush();
                dataOutputStream.close();
                fileConnection.close();
            }
            catch (Exception exception) {}
        }
    }

    private static void importRms() {
        byte[] data = DRAVINEX_2.readFile(archivePath);
        if (data == null) {
            return;
        }
        RecordStore recordStore = null;
        try {
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            byte[] empty = new byte[]{};
            while (true) {
                int recordId;
                String name;
                try {
                    // A failed name read is taken as the end of the archive, so a truncated
                    // archive also ends here quietly.
                    name = dataInputStream.readUTF();
                }
                catch (Exception exception) {
                    // end of archive
                    dataInputStream.close();
                    DRAVINEX_2.showError("RMS \u0438\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u043e!");
                    return;
                }
                recordStore = RecordStore.openRecordStore(name, true);
                // Record ids in RMS start at 1, so the id 0 written after each store by exportRms
                // safely ends its record list.
                while ((recordId = dataInputStream.readInt()) > 0) {
                    int length = dataInputStream.readInt();
                    // Pads the store with empty records until recordId exists, so setRecord has a
                    // slot to overwrite. Example: next id 1 and archived id 3 adds ids 1, 2 and 3
                    // empty, then fills 3.
                    while (recordStore.getNextRecordID() <= recordId) {
                        recordStore.addRecord(empty, 0, 0);
                    }
                    // A length of 0 was written for a null or empty record, so the padded empty
                    // record is left as is.
                    if (length <= 0) continue;
                    byte[] record = new byte[length];
                    dataInputStream.readFully(record);
                    recordStore.setRecord(recordId, record, 0, record.length);
                }
                recordStore.closeRecordStore();
                recordStore = null;
            }
        }
        catch (Throwable throwable) {
            lib.Display.mc.showError(throwable, lib.Display.mc);
            // A store whose records broke off is still closed.
            try { recordStore.closeRecordStore(); } catch (Exception closeException) {}
        }
    }

    private static byte[] readFile(String url) {
        FileConnection fileConnection = null;
        try {
            fileConnection = (FileConnection)Connector.open(url, Connector.READ);
        }
        catch (Throwable throwable) {
            lib.Display.mc.showError(throwable, lib.Display.mc);
            return null;
        }
        InputStream inputStream = null;
        try {
            int remaining;
            inputStream = fileConnection.openInputStream();
            // The buffer is sized from the reported file size, cast to int.
            byte[] data = new byte[(int)fileConnection.fileSize()];
            int total = remaining = data.length;
            // read may return fewer bytes than asked for, so it repeats until the whole file size
            // is read.
            while (remaining > 0) {
                remaining -= inputStream.read(data, total - remaining, remaining);
            }
            inputStream.close();
            fileConnection.close();
            return data;
        }
        catch (Exception exception) {
            // A missing or unreadable file still releases the stream and the connection.
            try { inputStream.close(); } catch (Exception closeException) {}
            try { fileConnection.close(); } catch (Exception closeException) {}
            return null;
        }
    }

    @Override
    public void itemStateChanged(Item item) {
        try {
            Form form = (Form)display.getCurrent();
            Gauge gauge = (Gauge)item;
            // Two linked gauges show one brightness. The 0 to 100 one is told apart by its max
            // value, and each change updates the other. Example: fine 47 sets coarse 4, and coarse
            // 7 sets brightness 70.
            if (gauge.getMaxValue() > 10) {
                brightness = gauge.getValue();
                ((Gauge)form.get(1)).setValue(brightness / 10);
            } else {
                brightness = gauge.getValue() * 10;
                ((Gauge)form.get(0)).setValue(brightness);
            }
            // Light 0 is set to the 0 to 100 level. Any failure, including errors from the device
            // class, is ignored, and brightness stays stored.
            DeviceControl.setLights(0, brightness);
        }
        catch (Throwable throwable) {
        }
    }

    private static void loadBackground() {
        // The old buffers are dropped and collected before decoding, so the old and new images
        // never share the heap.
        Canvas.buff = null;
        Canvas.image = null;
        System.gc();
        if (backgroundPath == null || backgroundPath.length() <= 0) {
            return;
        }
        Image image = null;
        // A leading "/" names a resource inside the application jar. Anything else is read as a
        // file URL.
        if (!backgroundPath.startsWith("/")) {
            byte[] data;
            if ((data = DRAVINEX_2.readFile(backgroundPath)) == null) {
                return;
            }
            try {
                image = Image.createImage(data, 0, data.length);
            }
            catch (Throwable throwable) {
            }
        } else {
            try {
                image = Image.createImage(backgroundPath);
            }
            catch (Throwable throwable) {
            }
        }
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            // replace the alpha channel with the configured transparency
            int mask = DRAVINEX_2.bgAlpha << 24 | 0xFFFFFF;
            int index = pixels.length - 1;
            while (index >= 0) {
                pixels[index] = pixels[index] & mask;
                --index;
            }
            Canvas.image = Image.createRGBImage(pixels, width, height, true);
            System.gc();
        }
    }

    @Override
    public void destroy(lib.MIDlet midlet) {
        display.setCurrent(startMenu);
        lib.Display.midlets.remove(midlet);
        int index = 0;
        // Finds the slot of the closing midlet so its row can get back the icon of a stopped
        // midlet.
        while (index < running.length && midlet != running[index]) {
            ++index;
        }
        running[index] = null;
        MidletInfo midletInfo = infos[index];
        startMenu.set(index, midletInfo.name, midletInfo.icon);
        // Set so a later resume returns to the start menu and not to the closed midlet's screen.
        savedDisplay = startMenu;
        midletInfo.destroy(midlet);
        System.gc();
    }

    @Override
    public void pause() {
        if (display.getCurrent() != null) {
            // A null current screen is not stored, so resume still has the last real screen.
            savedDisplay = display.getCurrent();
        }
        display.setCurrent(startMenu);
    }

    @Override
    public void resume() {
        display.setCurrent(savedDisplay);
    }

    public DRAVINEX_2() {
        this.initialize();
        try {
            // Applies the brightness that initialize may have loaded from settings.
            DeviceControl.setLights(0, brightness);
        }
        catch (Throwable throwable) {
        }
    }

    @Override
    public void startApp() {
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(boolean unconditional) {
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Read from the start menu even when the command comes from another screen. Only cases 0
        // and 1 use it, and they check the source first.
        int selected = startMenu == null ? 0 : startMenu.getSelectedIndex();
        // The command priority is the dispatch code. Each priority must stay unique to one action,
        // except the ON/OFF pairs that share one toggle case.
        switch (command.getPriority()) {
            case 0: {
                if (displayable != startMenu) break;
                if (selected < 0 || selected >= running.length) {
                    return;
                }
                // A midlet already running is brought to the front instead of being started again.
                if (running[selected] != null) {
                    running[selected].showDisplay();
                    break;
                }
                // Only one launch thread runs at a time, because the shared static task field
                // carries the index into run.
                if (!this.canLaunch) {
                    return;
                }
                // task must be set before the thread starts, since run reads it to choose its job.
                task = selected;
                this.canLaunch = false;
                new Thread(this).start();
                break;
            }
            case 1: {
                if (displayable != startMenu) break;
                if (selected < 0 || selected >= running.length || running[selected] == null) break;
                try {
                    running[selected].notifyDestroyed();
                }
                catch (Exception exception) {
                    this.showError(exception, this);
                }
                break;
            }
            case 2: {
                for (int index = 0; index < running.length; ++index) {
                    if (running[index] == null) continue;
                    try {
                        running[index].notifyDestroyed();
                    }
                    catch (Throwable throwable) {}
                }
                this.notifyDestroyed();
                break;
            }
            case 3: {
                Form form = new Form("\u041e\u0431\u0449\u0438\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438");
                form.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 10));
                form.addCommand(new Command("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c", Command.OK, 9));
                form.append(new TextField("\u041a\u043e\u0434 \u043a\u043d\u043e\u043f\u043a\u0438 \u0441\u0432\u043e\u0440\u0430\u0447\u0438\u0432\u0430\u043d\u0438\u044f:", String.valueOf(Canvas.menukey), 10, TextField.NUMERIC));
                form.append(new TextField("\u0412\u0440\u0435\u043c\u044f \u043d\u0430\u0436\u0430\u0442\u0438\u044f:", String.valueOf(Canvas.waittime), 10, TextField.NUMERIC));
                form.append(new TextField("\u0422\u0430\u0439\u043c\u0435\u0440 \u0441\u043d\u0430:", String.valueOf(sleepTimeout / 1000L), 12, TextField.NUMERIC));
                form.append(new TextField("\u0420\u0430\u0437\u043c\u0435\u0440 \u0438\u043a\u043e\u043d\u043a\u0438(\u0432*\u0448):", new StringBuffer().append(MidletInfo.iconwidth).append("*").append(MidletInfo.iconheight).toString(), 12, TextField.ANY));
                form.append(new TextField("\u0418\u043d\u0442\u0435\u0440\u0432\u0430\u043b autoheap:", String.valueOf(gcInterval), 12, TextField.NUMERIC));
                form.append(new TextField("\u041f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u043e\u0441\u0442\u044c (1-255):", String.valueOf(DRAVINEX_2.bgAlpha), 3, TextField.NUMERIC));
                form.append(new TextField("\u041f\u0443\u0442\u044c \u043a \u0444\u043e\u043d\u0443:", String.valueOf(DRAVINEX_2.backgroundPath), 256, TextField.ANY));
                form.append(new TextField("\u041f\u0443\u0442\u044c \u043a \u0430\u0440\u0445\u0438\u0432\u0443:", DRAVINEX_2.archivePath, 256, TextField.ANY));
                form.append(new TextField("\u041a\u043e\u0434 \u0434\u043e\u0441\u0442\u0443\u043f\u0430:", "", 20, TextField.ANY));
                form.addCommand(new Command("RMS", Command.OK, 6));
                form.addCommand(new Command("\u0418\u043c\u043f\u043e\u0440\u0442 RMS", Command.OK, 7));
                form.addCommand(new Command("\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0441\u043e\u0445\u0440.", Command.OK, 17));
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            }
            case 4: {
                this.showMemory();
                break;
            }
            case 5: {
                // A null current screen asks for the application to go to the background.
                display.setCurrent(null);
                this.notifyPaused();
                break;
            }
            case 6: {
                DRAVINEX_2.exportRms();
                break;
            }
            case 7: {
                DRAVINEX_2.importRms();
                break;
            }
            case 8: {
                Form form = new Form("\u041f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0430");
                form.setCommandListener(this);
                form.append(new Gauge("\u042f\u0440\u043a\u043e\u0441\u0442\u044c", true, 100, brightness));
                form.append(new Gauge("\u042f\u0440\u043a\u043e\u0441\u0442\u044c", true, 10, brightness / 10));
                form.setItemStateListener(this);
                form.addCommand(new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 10));
                form.addCommand(new Command("\u041e\u043a", Command.OK, 24));
                display.setCurrent(form);
                break;
            }
            case 9: {
                Form form = (Form)displayable;
                // fieldText indices 0 to 8 follow the append order of the settings form built in
                // case 3. Both must change together.
                Canvas.menukey = DRAVINEX_2.parseInt(DRAVINEX_2.fieldText(form, 0), Canvas.KEY_STAR);
                Canvas.waittime = DRAVINEX_2.parseLong(DRAVINEX_2.fieldText(form, 1), 500L);
                // The field holds seconds, and appending "000" makes milliseconds as text.
                // Example: "300" becomes 300000. An empty field becomes "000", which parses to 0
                // rather than the fallback.
                sleepTimeout = DRAVINEX_2.parseLong(DRAVINEX_2.fieldText(form, 2).concat("000"), 300000L);
                String iconSize = DRAVINEX_2.fieldText(form, 3);
                int separator;
                // The text must read width*height with a non-empty width. Otherwise icon sizes stay
                // unchanged.
                if ((separator = iconSize.indexOf('*')) > 0) {
                    MidletInfo.iconwidth = DRAVINEX_2.parseInt(iconSize.substring(0, separator++), 20);
                    MidletInfo.iconheight = DRAVINEX_2.parseInt(iconSize.substring(separator), 20);
                    int index = 0;
                    while (index < running.length) {
                        MidletInfo midletInfo = infos[index];
                        midletInfo.updateIcon();
                        startMenu.set(index, midletInfo.name, running[index] == null ? midletInfo.icon : MidletInfo.runimg(midletInfo.icon));
                        ++index;
                    }
                }
                String oldBackground = DRAVINEX_2.backgroundPath;
                int oldAlpha = DRAVINEX_2.bgAlpha;
                gcInterval = DRAVINEX_2.parseLong(DRAVINEX_2.fieldText(form, 4), 5000L);
                DRAVINEX_2.bgAlpha = DRAVINEX_2.parseInt(DRAVINEX_2.fieldText(form, 5), 100);
                DRAVINEX_2.backgroundPath = DRAVINEX_2.fieldText(form, 6);
                archivePath = DRAVINEX_2.fieldText(form, 7);
                // The access-code field is always shown empty, so every save replaces the
                // password. Saving it empty means initialize shows no password form next start.
                password = DRAVINEX_2.fieldText(form, 8);
                DRAVINEX_2.saveSettings();
                form.deleteAll();
                // Decoding the background is costly, so it is redone only for a new path longer
                // than one character or a changed alpha.
                if (DRAVINEX_2.backgroundPath != null && DRAVINEX_2.backgroundPath.length() > 1 && !DRAVINEX_2.backgroundPath.equals(oldBackground) || oldAlpha != DRAVINEX_2.bgAlpha) {
                    DRAVINEX_2.loadBackground();
                    break;
                }
                break;
            }
            case 10: {
                // Clears both return screens so a later Back from the catalog or edit form starts
                // fresh.
                editReturn = null;
                catalogReturn = null;
                display.setCurrent(startMenu);
                break;
            }
            case 11: {
                System.gc();
                this.showMemory();
                break;
            }
            case 12: {
                Form form = (Form)displayable;
                if (DRAVINEX_2.fieldText(form, 0).equals(password)) {
                    form.deleteAll();
                    this.showStartMenu();
                    break;
                }
                DRAVINEX_2.showError("\u041f\u0430\u0440\u043e\u043b\u044c \u043e\u0448\u0438\u0431\u043a\u0430");
                break;
            }
            case 13: {
                this.notifyDestroyed();
                break;
            }
            case 14: {
                break;
            }
            case 15: {
                break;
            }
            case 16: {
                break;
            }
            case 17: {
                this.showCatalog(displayable);
                break;
            }
            case 18: {
                // -1 tells case 22 to append a new row instead of replacing the selected one.
                this.editIndex = -1;
                this.showEditForm(displayable, "", "");
                break;
            }
            case 19: {
                List list = (List)displayable;
                try {
                    // Removal only touches the in-memory map. It lasts past a restart only after
                    // saving the catalog with priority 21.
                    DRAVINEX_2.map.remove(list.getString(list.getSelectedIndex()));
                    list.delete(list.getSelectedIndex());
                }
                catch (Exception exception) {
                }
                break;
            }
            case 20: {
                List list = (List)displayable;
                try {
                    this.editIndex = list.getSelectedIndex();
                    this.showEditForm(list, list.getString(this.editIndex), (String)DRAVINEX_2.map.get(list.getString(this.editIndex)));
                }
                catch (Exception exception) {
                }
                break;
            }
            case 21: {
                DRAVINEX_2.saveMap();
                break;
            }
            case 22: {
                Form form = (Form)displayable;
                List list = (List)editReturn;
                String key = ((TextField)form.get(0)).getString();
                String value = ((TextField)form.get(1)).getString();
                if (this.editIndex >= 0) {
                    DRAVINEX_2.map.remove(list.getString(this.editIndex));
                    list.set(this.editIndex, key, null);
                } else {
                    list.append(key, null);
                }
                // No break, so this falls through into case 23 and returns to editReturn after the
                // map is updated. An edit removes the old key first, so a renamed key leaves no
                // stale entry.
                DRAVINEX_2.map.put(key, value);
            }
            case 23: {
                display.setCurrent(editReturn);
                break;
            }
            case 24: {
                DRAVINEX_2.saveSettings();
                break;
            }
            case 25: {
                // Toggles the sleep timer, and showMemory then redraws the menu with the matching
                // ON or OFF command.
                if (this.sleepThread != null) {
                    this.sleepThread.interrupt();
                    this.sleepThread = null;
                } else {
                    task = -1;
                    this.sleepThread = new Thread(this);
                    this.sleepThread.start();
                }
                this.showMemory();
                break;
            }
            case 26: {
                display.setCurrent(catalogReturn);
                break;
            }
            case 27: {
                // Interrupting the gc thread ends its loop. A new one is started with task -2 to
                // select the periodic gc branch of run.
                if (this.gcThread != null) {
                    this.gcThread.interrupt();
                    this.gcThread = null;
                } else {
                    task = -2;
                    this.gcThread = new Thread(this);
                    this.gcThread.start();
                }
                this.showMemory();
            }
        }
    }

    private void initialize() {
        lib.Display.mc = this;
        lib.MIDlet.mid = this;
        lib.Display.d = display = Display.getDisplay(this);
        alert = new Alert("\u0421\u043e\u0432\u0435\u0442\u044b", "", null, AlertType.INFO);
        try {
            RecordStore recordStore = RecordStore.openRecordStore("DRAVINEX_rms_urlmap", false);
            if (recordStore.getNumRecords() > 0) {
                byte[] record = recordStore.getRecord(1);
                if (record != null) {
                    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                    try {
                        String key;
                        while (true) {
                            // Pairs are read until readUTF fails at the end of the record. That
                            // exception is the normal exit from this loop.
                            key = dataInputStream.readUTF();
                            map.put(key, dataInputStream.readUTF());
                        }
                    }
                    catch (Exception exception) {
                        dataInputStream.close();
                    }
                }
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            // Reached when the store does not exist yet, so the default entry appears only before
            // the first saveMap.
            map.put("sms://106*", "sms://10086");
        }
        try {
            RecordStore recordStore = RecordStore.openRecordStore("DRAVINEX_rms_setting", false);
            if (recordStore.getNumRecords() > 0) {
                byte[] record = recordStore.getRecord(1);
                if (record == null) {
                    this.showStartMenu();
                    recordStore.closeRecordStore();
                    return;
                }
                // Fields are read in exactly the order saveSettings writes them: int, int, UTF,
                // UTF, short, long, UTF, short, short, short, long. Changing either side alone
                // misreads every later field.
                DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                Canvas.menukey = dataInputStream.readInt();
                Canvas.waittime = dataInputStream.readInt();
                password = dataInputStream.readUTF();
                archivePath = dataInputStream.readUTF();
                brightness = dataInputStream.readShort();
                sleepTimeout = dataInputStream.readLong();
                backgroundPath = dataInputStream.readUTF();
                bgAlpha = dataInputStream.readShort();
                MidletInfo.iconwidth = dataInputStream.readShort();
                MidletInfo.iconheight = dataInputStream.readShort();
                gcInterval = dataInputStream.readLong();
                dataInputStream.close();
                // An empty password skips the password form and opens the start menu directly.
                if (password.length() > 0) {
                    Form form = new Form("\u041f\u0430\u0440\u043e\u043b\u044c");
                    form.append(new TextField("\u041a\u043e\u0434 \u0434\u043e\u0441\u0442\u0443\u043f\u0430:", "", 20, TextField.ANY));
                    form.setCommandListener(this);
                    form.addCommand(new Command("\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0434\u0438\u0442\u044c", Command.OK, 12));
                    form.addCommand(new Command("\u0412\u044b\u0445\u043e\u0434", Command.EXIT, 13));
                    display.setCurrent(form);
                } else {
                    this.showStartMenu();
                }
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            this.showStartMenu();
        }
    }

    private static void saveSettings() {
        try {
            RecordStore recordStore = RecordStore.openRecordStore("DRAVINEX_rms_setting", true);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Write order must stay in step with the reads in initialize. waittime is narrowed to
            // int here and read back with readInt.
            dataOutputStream.writeInt(Canvas.menukey);
            dataOutputStream.writeInt((int)Canvas.waittime);
            dataOutputStream.writeUTF(password == null ? "" : password);
            dataOutputStream.writeUTF(archivePath);
            dataOutputStream.writeShort(brightness);
            dataOutputStream.writeLong(sleepTimeout);
            dataOutputStream.writeUTF(backgroundPath);
            dataOutputStream.writeShort(bgAlpha);
            dataOutputStream.writeShort(MidletInfo.iconwidth);
            dataOutputStream.writeShort(MidletInfo.iconheight);
            dataOutputStream.writeLong(gcInterval);
            dataOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
            } else {
                recordStore.addRecord(data, 0, data.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            lib.Display.mc.showError(exception, lib.Display.mc);
        }
        display.setCurrent(startMenu);
    }
}

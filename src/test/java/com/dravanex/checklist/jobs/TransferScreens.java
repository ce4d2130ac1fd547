package com.dravanex.checklist.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.ViewIds;

import com.dravanex.checklist.FreshProcess;
import com.dravanex.checklist.LocalServers;
import com.dravanex.checklist.Screens;
import com.dravanex.checklist.Session;
import com.dravanex.checklist.activities.TourActivity;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;


import app.dialogs.Item;

import com.dravanex.checklist.data.TextTemplate;
import com.dravanex.checklist.helper.xmlexport.TextTemplateXmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The transfer tests' own helper: the app started and signed in, its dialogs, its archive files. */
final class TransferScreens {

    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static FtpServer ftp;

    private TransferScreens() {
    }

    /** First run (the content imported by TourActivity), then signed in, then the screen opened. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        LocalServers.start();
        screens.add(Robolectric.buildActivity(TourActivity.class).setup());
        settle();
        Session.signIn(RuntimeEnvironment.getApplication());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        T activity = controller.get();
        settle();
        return activity;
    }

    /**
     * After each test: its screens closed (they close the databases they opened), then the statics the
     * app keeps for its one process forgotten, since the next test has new dirs and databases.
     */
    static void close() throws Exception {
        settle();
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> c = screens.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        screens.clear();
        FreshProcess.reset();
    }

    /** A real FTP server (Apache FtpServer) on 127.0.0.1:21, the port the app's FTP client uses, with one user. */
    static void ftp(String user, String password, File home) throws Exception {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(home.getAbsolutePath());
        account.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(account);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        ftp = factory.createServer();
        ftp.start();
    }

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void settle() throws InterruptedException {
        Screens.settle();
    }

    static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on top and lets the app run. */
    static void tap(int which) throws InterruptedException {
        Button button = dialog().getButton(which);
        button.performClick();
        settle();
    }

    /** The list of the list dialog on top (ListDialogHelper). */
    static ListView list() {
        return dialog().findViewById(ViewIds.list_view);
    }

    /** Taps row i of the list dialog on top: toggles it in a multi-select list, picks it in a single-select one. */
    static void row(int i) throws InterruptedException {
        ListView list = list();
        View row = list.getAdapter().getView(i, null, list);
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
        settle();
    }

    /** The message text of the dialog on top. */
    static String message() {
        TextView text = dialog().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    /** A ZIP archive with the given entries (name, then content, in turns). */
    static File zip(File target, Object... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
                out.closeEntry();
            }
        }
        return target;
    }

    /** The info.cqs of an archive written by the app of the given package. */
    static String info(String packageName, int dbVersion) {
        return "{\"package\":\"" + packageName + "\",\"dbversion\":" + dbVersion + "}";
    }

    /** A text template archive's XML (the app's writer). */
    static String textTemplateXml(String text) {
        return TextTemplateXmlWriter.toXml(new TextTemplate(text, "Transfer", "en"));
    }

    /** The row of the list dialog on top whose title starts with the text. */
    static int rowOf(String title) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowTitle(i).startsWith(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String rowTitle(int i) {
        ListView list = list();
        return ((Item) list.getAdapter().getItem(i)).GetTitle(list.getContext());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static File root() {
        return new File(InspectionFiles.getRootDir());
    }

    static File[] archives(String suffix) {
        return root().listFiles((dir, name) -> name.endsWith(suffix));
    }
}

/*
 * Screen that shows the storage location and free space and offers four imports (DB, PR, PLV, TV),
 * each from an external picker, the uploadWithAccount path, an FTP listing or a list of files
 * already on the device. Every button calls clearTempFiles and then builds the same three-way
 * source dialog. Its external choice records pendingImportType and starts request 50, whose result
 * onActivityResult copies into picked_file.zip before dispatching on that type. Files opened from
 * other apps arrive through handleIncomingIntent, which works out an XmlImportTask type from the
 * path or display name and hands it to FileReadyCallback, so confirmation and the import itself go
 * through ImportPromptRunnable and ImportConfirmListener. An externally picked DB copies app.db to
 * app_backup.db first and copies it back when the unzipped archive fails its checks, while
 * onSuccess and onStart2 show a help overlay.
 */
package com.dravanex.checklist.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.core.CheckListApp;
import app.dialogs.Item;
import app.dialogs.ItemCallback;
import app.dialogs.ListDialogHelper;

import com.dravanex.checklist.activities.base.BaseActivity;
import com.dravanex.checklist.activities.base.BaseLeftNavActivity;
import com.dravanex.checklist.data.Setting;
import com.dravanex.checklist.data.dialoglistelements.DbFile;
import com.dravanex.checklist.data.dialoglistelements.FtpFile;
import com.dravanex.checklist.helper.ArchiveInfo;
import com.dravanex.checklist.helper.Configurable;
import com.dravanex.checklist.helper.FileCallback;
import com.dravanex.checklist.helper.FtpHelper;
import com.dravanex.checklist.helper.ImportExportHelper;
import com.dravanex.checklist.helper.InspectionTreeHelper;
import com.dravanex.checklist.helper.LoggerFilter;
import com.dravanex.checklist.helper.PreferenceUtils;
import com.dravanex.checklist.helper.StatusListener;
import com.dravanex.checklist.helper.StringUtils;
import com.dravanex.checklist.helper.bitmap.InspectionFiles;
import com.dravanex.checklist.helper.tasks.TaskCallback;
import com.dravanex.checklist.helper.tasks.UnzipTask;
import com.dravanex.checklist.helper.tasks.XmlImportTask;
import com.dravanex.checklist.onedrive.ResultCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class ImportActivity extends BaseLeftNavActivity implements StatusListener, app.support.ui.help.HelpScreen {

    /**
     * Records which button started the external picker: PR, PLV and TV lead to the three archive
     * helpers in onActivityResult, DB to its unzip path with a database backup.
     */
    private static enum ImportType {
        PR, PLV, DB, TV
    };

    /**
     * Set only by the external-source buttons, just before startActivityForResult with code 50,
     * and read when that request returns. It is null until one of them is pressed, which
     * onActivityResult reports with an error toast. Pressing another button overwrites it, so the
     * most recently started picker decides how the returned file is imported.
     */
    private ImportType pendingImportType;

    /**
     * Per-instance flag that lets onSuccess show the help overlay at most once for this activity
     * object while the OVERSCREEN_HELP setting is on; it is not stored, so a new instance starts
     * at false again.
     */
    private boolean overscreenHelpShown = false;

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_import;
    }

    @Override
    public String getActionbarTitle() {
        return getResources().getString(StringResources.menu_data_import);
    }

    @Override
    public int getOptionsMenuId() {
        return MenuIds.menu_importexport;
    }

    @Override
    public int getContentLayoutId() {
        return ViewIds.drawer_data_import;
    }

    @Override
    public boolean isRootScreen() {
        return false;
    }

    /**
     * Deletes leftovers lying directly in the root directory (subfolders are not visited), matched
     * by name: endings .xml and .soy and names ending in info.cqs. For example old.xml and
     * backupinfo.cqs are removed while photo.jpg stays. The boolean from delete() is ignored, so a
     * file that cannot be removed is kept without notice. Every import button calls this before
     * its first dialog.
     */
    public void clearTempFiles() {
        File rootDir = new File(InspectionFiles.getRootDir());
        // listFiles returns null when the path is not a directory or cannot be read and an empty
        // array for an empty folder; both skip the loop.
        File[] oldTemps = rootDir.listFiles();
        if (oldTemps != null && oldTemps.length > 0) {
            for (File f : oldTemps) {
                if (f.getName().endsWith(".xml")) {
                    f.delete();
                } else if (f.getName().endsWith(".soy")) {
                    f.delete();
                } else if (f.getName().endsWith("info.cqs")) {
                    f.delete();
                } else if (f.getName().equals("info.cqs")) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Fills the storage section and the section titles, then wires the four import buttons. It
     * runs from onCreate and again from onNewIntent; setOnClickListener replaces any earlier
     * listener, so a second call does not stack handlers.
     */
    public void initViews() {
        initBaseViews();

        TextView tvSpeicherort = (TextView) findViewById(ViewIds.speicherort);
        TextView tvFreierSpeicher = (TextView) findViewById(ViewIds.freier_speicher);
        tvSpeicherort.setText(InspectionFiles.getRootDir());

        File rootDir = new File(InspectionFiles.getRootDir());
        // Formatter.formatFileSize turns byte counts into locale-formatted sizes, so the line
        // reads as the freier_speicher label followed by free/total.
        String sFreier = Formatter.formatFileSize(this, rootDir.getFreeSpace());
        String sGesamt = Formatter.formatFileSize(this, rootDir.getTotalSpace());
        tvFreierSpeicher.setText(getResources().getString(StringResources.freier_speicher) + " " + sFreier + "/" + sGesamt);

        // bei weniger als 300mb rot anzeigen
        if (rootDir.getFreeSpace() < 1024 * 1024 * 300) {
            // 1024 * 1024 * 300 is 314,572,800 bytes (300 MiB); with 200 MiB free the text turns
            // red, with 500 MiB it keeps its layout color. The int product fits easily and is
            // widened to long for the comparison.
            tvFreierSpeicher.setTextColor(getResources().getColor(ColorIds.red));
        }

        Button buttonDbImport = (Button) findViewById(ViewIds.db_import);
        Button buttonPrImport = (Button) findViewById(ViewIds.pr_import);
        Button buttonPlvImport = (Button) findViewById(ViewIds.plv_import);
        Button buttonTvImport = (Button) findViewById(ViewIds.tv_import);

        // Each title id names a container whose inner ViewIds.label TextView carries the text,
        // hence the second findViewById on the container.
        TextView titleMemory = (TextView) findViewById(ViewIds.memory_title).findViewById(ViewIds.label);
        TextView titleDb = (TextView) findViewById(ViewIds.db_title).findViewById(ViewIds.label);
        TextView titlePr = (TextView) findViewById(ViewIds.pr_title).findViewById(ViewIds.label);
        TextView titlePlv = (TextView) findViewById(ViewIds.plv_title).findViewById(ViewIds.label);
        TextView titleTv = (TextView) findViewById(ViewIds.tv_title).findViewById(ViewIds.label);
        titleMemory.setText(getResources().getString(StringResources.speicherort));
        titleDb.setText(getResources().getString(StringResources.komplette_datenbank));
        titlePr.setText(getResources().getString(StringResources.einzelne_pruefungen));
        titlePlv.setText(getResources().getString(StringResources.einzelne_prueflistenvorlagen));
        titleTv.setText(getResources().getString(StringResources.einzelne_textvorlagen));

        // The button wrapper is hidden first and made visible only after PreferenceUtils.hasUsage
        // passes; without usage the method returns here, so no listeners are attached and the
        // wrapper stays gone.
        findViewById(ViewIds.import_export_button_wrapper).setVisibility(View.GONE);
        if (!PreferenceUtils.hasUsage(this)) { return; }
        buttonDbImport.setVisibility(View.VISIBLE);
        buttonPrImport.setVisibility(View.VISIBLE);
        buttonPlvImport.setVisibility(View.VISIBLE);
        buttonTvImport.setVisibility(View.VISIBLE);
        findViewById(ViewIds.import_export_button_wrapper).setVisibility(View.VISIBLE);

        // DB import clears temp files and shows the db_import_hint notice first; only its weiter
        // button opens the source dialog. Every DB source except the external picker ends in
        // importDatabaseFromXml via dbItemCallback, while the picker goes through onActivityResult
        // and its unzip path with a backup of app.db.
        buttonDbImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTempFiles();

                AlertDialog.Builder builder0 = new AlertDialog.Builder(ImportActivity.this);
                builder0.setTitle(StringResources.hinweis);
                builder0.setMessage(StringResources.db_import_hint);
                builder0.setNegativeButton(android.R.string.cancel, null);
                builder0.setPositiveButton(StringResources.weiter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shared end point of the account, FTP and internal DB sources: each
                        // supplies a DbFile and passes it here, always with the final flag false.
                        final ItemCallback dbItemCallback = new ItemCallback() {
                            @Override
                            public void onItem(Item item) {
                                DbFile xmlFile = (DbFile) item;
                                ImportExportHelper.importDatabaseFromXml(xmlFile, ImportActivity.this, false);
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                        builder.setTitle(StringResources.import_quelle_title);
                        builder.setPositiveButton(StringResources.import_quelle_extern, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Recorded before the picker starts because the result arrives
                                // later in onActivityResult, which sees only the request code; all
                                // four buttons use the same code 50.
                                pendingImportType = ImportType.DB;

                                if (CheckListApp.getInstanceOrFail().isDeleted()) {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("*/*");
                                    startActivityForResult(intent, 50);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");
                                    startActivityForResult(Intent.createChooser(intent, getResources().getString(StringResources.import_quelle_title)), 50);
                                }
                            }
                        });

                        // The negative button's label and handler default to the account source
                        // and are both replaced below when the PREF1 preference is non-blank.
                        // PREF1 is read once while this dialog is built, and the FTP tasks reuse
                        // that captured value.
                        String serviceText = getResources().getString(StringResources.onedrive);
                        final String ftpServer = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF1", null);
                        final Runnable oneDriveRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // uploadWithAccount gets the db suffix and a ResultCallback:
                                // onMessage receives a temporary path that is imported as a DbFile
                                // through dbItemCallback, and onResult deletes the file at
                                // filePath whenever one is given.
                                uploadWithAccount(new ResultCallback() {
                                    @Override
                                    public void onResult(String msg, String filePath) {
                                        if (filePath != null) {
                                            new File(filePath).delete();
                                        }
                                    }

                                    @Override
                                    public void onMessage(String tempPath) {
                                        dbItemCallback.onItem(new DbFile(new File(tempPath)));
                                    }
                                }, InspectionFiles.dbSuffix);
                            }
                        };

                        final Runnable ftpRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The task body and its callback are separate anonymous classes,
                                // and Java lets them capture only effectively final locals, so the
                                // listing is handed over through slot 0 of this one-element array.
                                final Object[] result = new Object[]{null};
                                startTaskByTextSimple(getResources().getString(StringResources.ftp_server_lesen), new LoggerFilter() {
                                    @Override
                                    public boolean accept(Configurable filter) {
                                        // PREF2 and PREF3 are read inside the task on every run
                                        // rather than when the dialog opened, and go to FtpHelper
                                        // as user and pass next to the captured PREF1 value.
                                        String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                        String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                        result[0] = FtpHelper.listFilesSimple(ftpServer, user, pass, null, filter);
                                        // This variant returns true from accept whatever
                                        // listFilesSimple produced; the outcome is judged
                                        // afterwards in onResult from the content of result[0].
                                        return true;
                                    }

                                }, new TaskCallback() {
                                    @Override
                                    public void onCancelled(Configurable filter) {

                                    }

                                    @Override
                                    public void onResult(Object obj) {
                                        // Three outcomes are told apart: null gives the generic
                                        // read-error toast, a String is appended to that toast as
                                        // the error text, and an ArrayList is taken as the listing
                                        // of FTPFile entries.
                                        if (result == null || result[0] == null) {
                                            Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft), Toast.LENGTH_LONG).show();
                                        } else {
                                            if (result[0] instanceof String) {
                                                Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft) + " " + result[0], Toast.LENGTH_LONG).show();
                                            } else if (result[0] instanceof ArrayList) {
                                                ArrayList files = (ArrayList) result[0];
                                                ArrayList<Item> ftpFiles = new ArrayList<Item>();
                                                // Only entries whose name ends with dbSuffix are
                                                // offered; with three entries of which one matches,
                                                // the list dialog shows one item, and with none the
                                                // ftp_server_keine_db_exporte notice appears
                                                // instead. Any element that is not an FTPFile would
                                                // fail at this cast.
                                                for (Object o : files) {
                                                    FTPFile f1 = (FTPFile) o;
                                                    if (f1.getName().endsWith(InspectionFiles.dbSuffix)) {
                                                        ftpFiles.add(new FtpFile(f1));
                                                    }
                                                }

                                                if (ftpFiles.size() <= 0) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getInstance());
                                                    builder.setTitle(StringResources.ftp);
                                                    builder.setMessage(StringResources.ftp_server_keine_db_exporte);
                                                    builder.setPositiveButton(android.R.string.ok, null);
                                                    builder.show();
                                                } else {
                                                    showListDialog(StringResources.db_importieren, ListDialogHelper.DialogType.IMPORT_FILE_FROM_FTP, ftpFiles, new ItemCallback() {
                                                        @Override
                                                        public void onItem(Item item) {
                                                            final FtpFile ftpFile = (FtpFile) item;
                                                            // The download target is the root directory plus
                                                            // only the last name component of the remote title,
                                                            // so a title such as exports/backup1 is saved as
                                                            // backup1 in the root directory.
                                                            final File tempFile = new File(InspectionFiles.getRootDir(), new File(ftpFile.GetTitle(null)).getName());

                                                            // The code treats a non-null return from
                                                            // downloadFile as failure: error[0] keeps that text
                                                            // and accept reports success as error[0] == null.
                                                            final String[] error = new String[]{null};
                                                            startTaskByIdSimple(StringResources.datei_download, new LoggerFilter() {
                                                                @Override
                                                                public boolean accept(Configurable filter) {
                                                                    String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                                                    String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                                                    error[0] = FtpHelper.downloadFile(ftpServer, user, pass, null, ftpFile.GetTitle(null), tempFile, filter, null, 0f, 100f);
                                                                    return error[0] == null;
                                                                }

                                                            }, new TaskCallback() {
                                                                @Override
                                                                public void onCancelled(Configurable filter) {
                                                                    // A cancelled download deletes the partial temp file
                                                                    // so it does not remain in the root directory.
                                                                    tempFile.delete();
                                                                }

                                                                @Override
                                                                public void onResult(Object obj) {
                                                                    // A successful download is imported through the same
                                                                    // dbItemCallback as the other sources; on failure
                                                                    // the temp file is deleted and the returned text is
                                                                    // appended to the datei_download_fehlerhaft toast.
                                                                    if (error == null || error[0] == null) {
                                                                        dbItemCallback.onItem(new DbFile(tempFile));
                                                                    } else {
                                                                        tempFile.delete();
                                                                        Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.datei_download_fehlerhaft) + " " + error[0], Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            }, true, false);
                                                        }
                                                    }, false);
                                                }
                                            }
                                        }
                                    }
                                }, true, false);
                            }
                        };

                        // Default negative-button handler used while PREF1 is blank: it goes
                        // straight to the account source.
                        DialogInterface.OnClickListener selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                oneDriveRunnable.run();
                            }
                        };
                        // With a non-blank PREF1 the negative button is relabeled
                        // menu_verwaltung_cloud and opens a second dialog whose positive button
                        // runs the account source and whose negative button runs the FTP listing;
                        // the FTP path is reachable only through this dialog.
                        if (!StringUtils.isBlank(ftpServer)) {
                            serviceText = getResources().getString(StringResources.menu_verwaltung_cloud);

                            selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                                    builder.setTitle(StringResources.onedrive_share_select_target_title);

                                    builder.setPositiveButton(StringResources.onedrive, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            oneDriveRunnable.run();
                                        }
                                    });

                                    builder.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ftpRunnable.run();
                                        }
                                    });

                                    builder.show();
                                }
                            };
                        }

                        // Resulting buttons: positive is the external picker, negative the remote
                        // source chosen above, neutral the on-device list of type DB_IMPORT_FILES.
                        builder.setNegativeButton(serviceText, selectServiceOnClickListener);
                        builder.setNeutralButton(StringResources.import_quelle_intern, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The on-device list returns DbFile items, which go to
                                // dbItemCallback exactly like the remote sources.
                                showOptionsDialog(StringResources.db_importieren, ListDialogHelper.DialogType.DB_IMPORT_FILES, dbItemCallback, false);
                            }
                        });
                        builder.show();
                    }
                });
                builder0.show();
            }
        });
        // PR import uses the same three-source dialog as DB but without a preceding notice. Every
        // PR source ends in runArchiveTaskWithCallback with the temp import directory as target
        // and title pr_importieren; the last flag is true only for the file delivered by the
        // account path.
        buttonPrImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTempFiles();

                AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                builder.setTitle(StringResources.import_quelle_title);
                builder.setPositiveButton(StringResources.import_quelle_extern, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same rule as the DB button: the type must be stored before the picker
                        // starts, because onActivityResult reads it when request 50 returns.
                        pendingImportType = ImportType.PR;

                        if (CheckListApp.getInstanceOrFail().isDeleted()) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("*/*");
                            startActivityForResult(intent, 50);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            startActivityForResult(Intent.createChooser(intent, getResources().getString(StringResources.import_quelle_title)), 50);
                        }
                    }
                });

                String serviceText = getResources().getString(StringResources.onedrive);
                // PREF1 is read when this dialog is built and decides below whether the negative
                // button offers only the account source or a choice including FTP.
                final String ftpServer = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF1", null);
                final Runnable oneDriveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        uploadWithAccount(new ResultCallback() {
                            @Override
                            public void onResult(String msg, String filePath) {
                                if (filePath != null) {
                                    new File(filePath).delete();
                                }
                            }

                            @Override
                            public void onMessage(String tempPath) {
                                // Before every archive run the temp import directory is handed to
                                // deleteWithMediaScan and then passed as the extraction target;
                                // the same two steps appear on each PR, PLV and TV path and in
                                // ImportConfirmListener.
                                File importDir = new File(InspectionFiles.getTempImportDir());
                                InspectionFiles.deleteWithMediaScan(importDir, false);
                                // Called with flags true, true; the FTP, on-device and external PR
                                // paths use true, false.
                                ImportExportHelper.runArchiveTaskWithCallback(new File(tempPath), importDir, ImportActivity.this, StringResources.pr_importieren, null, true, true);
                            }
                        }, InspectionFiles.photoSuffix);
                    }
                };

                final Runnable ftpRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Same one-element holder as in the DB flow, needed because the task body
                        // and callback are separate anonymous classes.
                        final Object[] result = new Object[]{null};
                        startTaskByTextSimple(getResources().getString(StringResources.ftp_server_lesen), new LoggerFilter() {
                            @Override
                            public boolean accept(Configurable filter) {
                                String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                result[0] = FtpHelper.listFilesSimple(ftpServer, user, pass, null, filter);
                                // Here accept reports result[0] == null. onResult below judges
                                // only by the type of result[0], so a null result matches neither
                                // branch and shows nothing.
                                return result[0] == null;
                            }

                        }, new TaskCallback() {
                            @Override
                            public void onCancelled(Configurable filter) {
                                // In this flow cancelling the listing shows the generic FTP
                                // read-error toast; the DB flow's onCancelled does nothing.
                                Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResult(Object obj) {
                                if (result[0] instanceof String) {
                                    Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft) + " " + result[0], Toast.LENGTH_LONG).show();
                                } else if (result[0] instanceof ArrayList) {
                                    ArrayList files = (ArrayList) result[0];
                                    ArrayList<Item> ftpFiles = new ArrayList<Item>();
                                    for (Object o : files) {
                                        FTPFile f1 = (FTPFile) o;
                                        // Only names ending in photoSuffix are offered; an empty
                                        // selection shows the ftp_server_keine_pruefungen notice
                                        // instead of the list.
                                        if (f1.getName().endsWith(InspectionFiles.photoSuffix)) {
                                            ftpFiles.add(new FtpFile(f1));
                                        }
                                    }

                                    if (ftpFiles.size() <= 0) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getInstance());
                                        builder.setTitle(StringResources.ftp);
                                        builder.setMessage(StringResources.ftp_server_keine_pruefungen);
                                        builder.setPositiveButton(android.R.string.ok, null);
                                        builder.show();
                                    } else {
                                        showListDialog(StringResources.pr_importieren, ListDialogHelper.DialogType.IMPORT_FILE_FROM_FTP, ftpFiles, new ItemCallback() {
                                            @Override
                                            public void onItem(Item item) {
                                                final FtpFile ftpFile = (FtpFile) item;
                                                // As in the DB flow, only the last component of the
                                                // remote title is kept, so the file lands directly
                                                // in the root directory.
                                                final File tempFile = new File(InspectionFiles.getRootDir(), new File(ftpFile.GetTitle(null)).getName());

                                                final String[] error = new String[]{null};
                                                startTaskByIdSimple(StringResources.datei_download, new LoggerFilter() {
                                                    @Override
                                                    public boolean accept(Configurable filter) {
                                                        String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                                        String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                                        error[0] = FtpHelper.downloadFile(ftpServer, user, pass, null, ftpFile.GetTitle(null), tempFile, filter, null, 0f, 100f);
                                                        return error[0] == null;
                                                    }

                                                }, new TaskCallback() {
                                                    @Override
                                                    public void onCancelled(Configurable filter) {
                                                        // A cancelled download deletes the partial file
                                                        // before any extraction could start.
                                                        tempFile.delete();
                                                    }

                                                    @Override
                                                    public void onResult(Object obj) {
                                                        if (error == null || error[0] == null) {
                                                            File importDir = new File(InspectionFiles.getTempImportDir());
                                                            InspectionFiles.deleteWithMediaScan(importDir, false);
                                                            // The downloaded file goes through the same
                                                            // runArchiveTaskWithCallback call as the on-device
                                                            // and external PR paths, with a null argument and
                                                            // flags true, false.
                                                            ImportExportHelper.runArchiveTaskWithCallback(tempFile, importDir, ImportActivity.this, StringResources.pr_importieren, null, true, false);
                                                        } else {
                                                            tempFile.delete();
                                                            Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.datei_download_fehlerhaft) + " " + error[0], Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }, true, false);
                                            }
                                        }, false);
                                    }
                                }
                            }
                        }, true, false);
                    }
                };

                DialogInterface.OnClickListener selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oneDriveRunnable.run();
                    }
                };
                // Same FTP-or-account switch as the DB button, based on the PREF1 value read for
                // this dialog.
                if (!StringUtils.isBlank(ftpServer)) {
                    serviceText = getResources().getString(StringResources.menu_verwaltung_cloud);

                    selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                            builder.setTitle(StringResources.onedrive_share_select_target_title);

                            builder.setPositiveButton(StringResources.onedrive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    oneDriveRunnable.run();
                                }
                            });

                            builder.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ftpRunnable.run();
                                }
                            });

                            builder.show();
                        }
                    };
                }

                builder.setNegativeButton(serviceText, selectServiceOnClickListener);
                builder.setNeutralButton(StringResources.import_quelle_intern, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The on-device source lists PR_IMPORT_FILES; the chosen item is a DbFile
                        // whose file is extracted like a downloaded one.
                        showOptionsDialog(StringResources.pr_importieren, ListDialogHelper.DialogType.PR_IMPORT_FILES, new ItemCallback() {
                            @Override
                            public void onItem(Item item) {
                                DbFile dbFile = (DbFile) item;

                                File importDir = new File(InspectionFiles.getTempImportDir());
                                InspectionFiles.deleteWithMediaScan(importDir, false);
                                ImportExportHelper.runArchiveTaskWithCallback(dbFile.GetFile(), importDir, ImportActivity.this, StringResources.pr_importieren, null, true, false);
                            }
                        }, false);
                    }
                });
                builder.show();
            }
        });
        // PLV import mirrors PR with planSuffix, the PLV_IMPORT_FILES list and
        // runArchiveTaskWithProgress titled plv_importieren; the final flag is again true only for
        // the account-path file.
        buttonPlvImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTempFiles();

                AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                builder.setTitle(StringResources.import_quelle_title);
                builder.setPositiveButton(StringResources.import_quelle_extern, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the picker starts so onActivityResult can route the
                        // returned copy to runArchiveTaskWithProgress.
                        pendingImportType = ImportType.PLV;

                        if (CheckListApp.getInstanceOrFail().isDeleted()) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("*/*");
                            startActivityForResult(intent, 50);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            startActivityForResult(Intent.createChooser(intent, getResources().getString(StringResources.import_quelle_title)), 50);
                        }
                    }
                });

                String serviceText = getResources().getString(StringResources.onedrive);
                final String ftpServer = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF1", null);
                final Runnable oneDriveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        uploadWithAccount(new ResultCallback() {
                            @Override
                            public void onResult(String msg, String filePath) {
                                if (filePath != null) {
                                    new File(filePath).delete();
                                }
                            }

                            @Override
                            public void onMessage(String tempPath) {
                                File importDir = new File(InspectionFiles.getTempImportDir());
                                InspectionFiles.deleteWithMediaScan(importDir, false);
                                // runArchiveTaskWithProgress takes no callback argument, unlike
                                // the PR helper; the flags are true, true here and true, false on
                                // the other PLV paths.
                                ImportExportHelper.runArchiveTaskWithProgress(new File(tempPath), importDir, ImportActivity.this, StringResources.plv_importieren, true, true);
                            }
                        }, InspectionFiles.planSuffix);
                    }
                };

                final Runnable ftpRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final Object[] result = new Object[]{null};
                        startTaskByTextSimple(getResources().getString(StringResources.ftp_server_lesen), new LoggerFilter() {
                            @Override
                            public boolean accept(Configurable filter) {
                                String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                result[0] = FtpHelper.listFilesSimple(ftpServer, user, pass, null, filter);
                                // accept reports result[0] == null, as in the PR flow; the outcome
                                // shown to the user still depends only on the type of result[0].
                                return result[0] == null;
                            }

                        }, new TaskCallback() {
                            @Override
                            public void onCancelled(Configurable filter) {
                                Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResult(Object obj) {
                                if (result[0] instanceof String) {
                                    Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft) + " " + result[0], Toast.LENGTH_LONG).show();
                                } else if (result[0] instanceof ArrayList) {
                                    ArrayList files = (ArrayList) result[0];
                                    ArrayList<Item> ftpFiles = new ArrayList<Item>();
                                    for (Object o : files) {
                                        FTPFile f1 = (FTPFile) o;
                                        // Only names ending in planSuffix are offered; none shows
                                        // the ftp_server_keine_prueflistenvorlagen notice.
                                        if (f1.getName().endsWith(InspectionFiles.planSuffix)) {
                                            ftpFiles.add(new FtpFile(f1));
                                        }
                                    }

                                    if (ftpFiles.size() <= 0) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getInstance());
                                        builder.setTitle(StringResources.ftp);
                                        builder.setMessage(StringResources.ftp_server_keine_prueflistenvorlagen);
                                        builder.setPositiveButton(android.R.string.ok, null);
                                        builder.show();
                                    } else {
                                        showListDialog(StringResources.plv_importieren, ListDialogHelper.DialogType.IMPORT_FILE_FROM_FTP, ftpFiles, new ItemCallback() {
                                            @Override
                                            public void onItem(Item item) {
                                                final FtpFile ftpFile = (FtpFile) item;
                                                // The download target keeps only the last component
                                                // of the remote title, placing it directly in the
                                                // root directory.
                                                final File tempFile = new File(InspectionFiles.getRootDir(), new File(ftpFile.GetTitle(null)).getName());

                                                final String[] error = new String[]{null};
                                                startTaskByIdSimple(StringResources.datei_download, new LoggerFilter() {
                                                    @Override
                                                    public boolean accept(Configurable filter) {
                                                        String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                                        String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                                        error[0] = FtpHelper.downloadFile(ftpServer, user, pass, null, ftpFile.GetTitle(null), tempFile, filter, null, 0f, 100f);
                                                        return error[0] == null;
                                                    }

                                                }, new TaskCallback() {
                                                    @Override
                                                    public void onCancelled(Configurable filter) {
                                                        tempFile.delete();
                                                    }

                                                    @Override
                                                    public void onResult(Object obj) {
                                                        if (error == null || error[0] == null) {
                                                            File importDir = new File(InspectionFiles.getTempImportDir());
                                                            InspectionFiles.deleteWithMediaScan(importDir, false);
                                                            // The downloaded template archive is handed to the
                                                            // same helper and flags as the on-device and
                                                            // external PLV paths.
                                                            ImportExportHelper.runArchiveTaskWithProgress(tempFile, importDir, ImportActivity.this, StringResources.plv_importieren, true, false);
                                                        } else {
                                                            tempFile.delete();
                                                            Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.datei_download_fehlerhaft) + " " + error[0], Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }, true, false);
                                            }
                                        }, false);
                                    }
                                }
                            }
                        }, true, false);
                    }
                };

                DialogInterface.OnClickListener selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oneDriveRunnable.run();
                    }
                };
                if (!StringUtils.isBlank(ftpServer)) {
                    serviceText = getResources().getString(StringResources.menu_verwaltung_cloud);

                    selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                            builder.setTitle(StringResources.onedrive_share_select_target_title);

                            builder.setPositiveButton(StringResources.onedrive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    oneDriveRunnable.run();
                                }
                            });

                            builder.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ftpRunnable.run();
                                }
                            });

                            builder.show();
                        }
                    };
                }

                builder.setNegativeButton(serviceText, selectServiceOnClickListener);
                builder.setNeutralButton(StringResources.import_quelle_intern, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The on-device source lists PLV_IMPORT_FILES and extracts the chosen
                        // DbFile's file into the temp import directory.
                        showOptionsDialog(StringResources.plv_importieren, ListDialogHelper.DialogType.PLV_IMPORT_FILES, new ItemCallback() {
                            @Override
                            public void onItem(Item item) {
                                DbFile dbFile = (DbFile) item;

                                File importDir = new File(InspectionFiles.getTempImportDir());
                                InspectionFiles.deleteWithMediaScan(importDir, false);
                                ImportExportHelper.runArchiveTaskWithProgress(dbFile.GetFile(), importDir, ImportActivity.this, StringResources.plv_importieren, true, false);
                            }
                        }, false);
                    }
                });
                builder.show();
            }
        });
        // TV import mirrors PR with tvSuffix, the TV_IMPORT_FILES list and runArchiveTask, which
        // receives no title resource; its last flag follows the same
        // true-only-for-the-account-path rule.
        buttonTvImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearTempFiles();

                AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                builder.setTitle(StringResources.import_quelle_title);
                builder.setPositiveButton(StringResources.import_quelle_extern, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the picker starts so onActivityResult routes the returned
                        // copy to runArchiveTask.
                        pendingImportType = ImportType.TV;

                        if (CheckListApp.getInstanceOrFail().isDeleted()) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("*/*");
                            startActivityForResult(intent, 50);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");
                            startActivityForResult(Intent.createChooser(intent, getResources().getString(StringResources.import_quelle_title)), 50);
                        }
                    }
                });

                String serviceText = getResources().getString(StringResources.onedrive);
                final String ftpServer = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF1", null);
                final Runnable oneDriveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        uploadWithAccount(new ResultCallback() {
                            @Override
                            public void onResult(String msg, String filePath) {
                                if (filePath != null) {
                                    new File(filePath).delete();
                                }
                            }

                            @Override
                            public void onMessage(String tempPath) {
                                File importDir = new File(InspectionFiles.getTempImportDir());
                                InspectionFiles.deleteWithMediaScan(importDir, false);
                                // runArchiveTask is called with flags true, true for the
                                // account-path file and true, false on the other TV paths.
                                ImportExportHelper.runArchiveTask(new File(tempPath), importDir, ImportActivity.this, true, true);
                            }
                        }, InspectionFiles.tvSuffix);
                    }
                };

                final Runnable ftpRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final Object[] result = new Object[]{null};
                        startTaskByTextSimple(getResources().getString(StringResources.ftp_server_lesen), new LoggerFilter() {
                            @Override
                            public boolean accept(Configurable filter) {
                                String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                result[0] = FtpHelper.listFilesSimple(ftpServer, user, pass, null, filter);
                                // accept reports result[0] == null here too; onResult below
                                // decides only from the type of result[0].
                                return result[0] == null;
                            }

                        }, new TaskCallback() {
                            @Override
                            public void onCancelled(Configurable filter) {
                                Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onResult(Object obj) {
                                if (result[0] instanceof String) {
                                    Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.ftp_server_lesen_fehlerhaft) + " " + result[0], Toast.LENGTH_LONG).show();
                                } else if (result[0] instanceof ArrayList) {
                                    ArrayList files = (ArrayList) result[0];
                                    ArrayList<Item> ftpFiles = new ArrayList<Item>();
                                    for (Object o : files) {
                                        FTPFile f1 = (FTPFile) o;
                                        // Only names ending in tvSuffix are offered; none shows
                                        // the ftp_server_keine_textvorlagen notice.
                                        if (f1.getName().endsWith(InspectionFiles.tvSuffix)) {
                                            ftpFiles.add(new FtpFile(f1));
                                        }
                                    }

                                    if (ftpFiles.size() <= 0) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getInstance());
                                        builder.setTitle(StringResources.ftp);
                                        builder.setMessage(StringResources.ftp_server_keine_textvorlagen);
                                        builder.setPositiveButton(android.R.string.ok, null);
                                        builder.show();
                                    } else {
                                        showListDialog(StringResources.tv_importieren, ListDialogHelper.DialogType.IMPORT_FILE_FROM_FTP, ftpFiles, new ItemCallback() {
                                            @Override
                                            public void onItem(Item item) {
                                                final FtpFile ftpFile = (FtpFile) item;
                                                final File tempFile = new File(InspectionFiles.getRootDir(), new File(ftpFile.GetTitle(null)).getName());

                                                final String[] error = new String[]{null};
                                                startTaskByIdSimple(StringResources.datei_download, new LoggerFilter() {
                                                    @Override
                                                    public boolean accept(Configurable filter) {
                                                        String user = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF2", null);
                                                        String pass = PreferenceUtils.getPrefString(BaseActivity.getInstance(), "PREF3", null);
                                                        error[0] = FtpHelper.downloadFile(ftpServer, user, pass, null, ftpFile.GetTitle(null), tempFile, filter, null, 0f, 100f);
                                                        return error[0] == null;
                                                    }

                                                }, new TaskCallback() {
                                                    @Override
                                                    public void onCancelled(Configurable filter) {
                                                        tempFile.delete();
                                                    }

                                                    @Override
                                                    public void onResult(Object obj) {
                                                        if (error == null || error[0] == null) {
                                                            File importDir = new File(InspectionFiles.getTempImportDir());
                                                            InspectionFiles.deleteWithMediaScan(importDir, false);
                                                            // The downloaded file takes the same runArchiveTask
                                                            // call as the on-device and external TV paths.
                                                            ImportExportHelper.runArchiveTask(tempFile, importDir, ImportActivity.this, true, false);
                                                        } else {
                                                            tempFile.delete();
                                                            Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.datei_download_fehlerhaft) + " " + error[0], Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }, true, false);
                                            }
                                        }, false);
                                    }
                                }
                            }
                        }, true, false);
                    }
                };

                DialogInterface.OnClickListener selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oneDriveRunnable.run();
                    }
                };
                if (!StringUtils.isBlank(ftpServer)) {
                    serviceText = getResources().getString(StringResources.menu_verwaltung_cloud);

                    selectServiceOnClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImportActivity.this);
                            builder.setTitle(StringResources.onedrive_share_select_target_title);

                            builder.setPositiveButton(StringResources.onedrive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    oneDriveRunnable.run();
                                }
                            });

                            builder.setNegativeButton(StringResources.ftp, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ftpRunnable.run();
                                }
                            });

                            builder.show();
                        }
                    };
                }

                builder.setNegativeButton(serviceText, selectServiceOnClickListener);
                builder.setNeutralButton(StringResources.import_quelle_intern, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showOptionsDialog(StringResources.tv_importieren, ListDialogHelper.DialogType.TV_IMPORT_FILES, new ItemCallback() {
                            @Override
                            public void onItem(Item item) {
                                DbFile dbFile = (DbFile) item;

                                File importDir = new File(InspectionFiles.getTempImportDir());
                                InspectionFiles.deleteWithMediaScan(importDir, false);
                                // The on-device TV item is extracted the same way, after the temp
                                // import directory is passed to deleteWithMediaScan.
                                ImportExportHelper.runArchiveTask(dbFile.GetFile(), importDir, ImportActivity.this, true, false);
                            }
                        }, false);
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Acts only on request 50 with RESULT_OK; a cancelled picker or any other code gets just the
     * super call and the log line. The chosen content is copied in a task to picked_file.zip in
     * the root directory, that fixed name whatever the source was called, and the task callback
     * then dispatches on pendingImportType.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getLogger().info("onActivityResult: " + requestCode + " - " + resultCode);

        if (requestCode == 50 && resultCode == RESULT_OK) {
            final File pickedFile = new File(InspectionFiles.getRootDir(), "picked_file.zip");
            startRunnableTaskByIdSimple(StringResources.importieren, new Runnable() {
                @Override
                public void run() {
                    // A copy from an earlier pick is removed first, so the existence check in
                    // onResult reflects only this copy.
                    if (pickedFile.exists()) {
                        pickedFile.delete();
                    }

                    try {
                        // openInputStream throws FileNotFoundException when the content cannot be
                        // opened; that is caught at the outer level, no picked file exists, and
                        // onResult shows the generic error toast.
                        InputStream inputStream = getContentResolver().openInputStream(data.getData());

                        OutputStream output = null;
                        try {
                            output = new FileOutputStream(pickedFile);
                            byte[] buffer = new byte[1024]; // Adjust if you want
                            int bytesRead;
                            // Copies 1 KiB at a time until read returns -1 at the end of the
                            // stream.
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                output.write(buffer, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An I/O failure deletes the partial copy so onResult reports an error
                            // instead of importing a truncated file; any other exception is only
                            // logged and leaves what was written.
                            pickedFile.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            getLogger().error("onActivityResult tried to copy file from foreign source but there was an error! " + pickedFile, ex);
                        } finally {
                            try {
                                if (inputStream != null) { inputStream.close(); }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (output != null) { output.close(); }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        getLogger().info("Written to " + pickedFile + " - " + pickedFile.length() + " - CanRead? " + pickedFile.canRead() + " - CanWrite? " + pickedFile.canWrite() + " - Exists? " + pickedFile.exists());
                    } catch (FileNotFoundException ex) {
                        getLogger().error("onActivityResult tried to copy file from foreign source but it doesnt exist! " + pickedFile, ex);
                        ex.printStackTrace();
                    }
                }
            }, new TaskCallback() {
                @Override
                public void onCancelled(Configurable filter) {

                }

                @Override
                public void onResult(Object obj) {
                    // Success is judged only by whether picked_file.zip exists after the copy
                    // task.
                    if (!pickedFile.exists()) {
                        Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.error), Toast.LENGTH_SHORT).show();
                    } else {
                        getLogger().info("ImportType: " + pendingImportType + " - " + pickedFile);
                        // The copy is wrapped in a DbFile for every type; PR, PLV and TV pass its
                        // file to the same archive helpers as the button paths, with the last flag
                        // false.
                        DbFile backupDbFile = new DbFile(pickedFile);

                        File importDir = new File(InspectionFiles.getTempImportDir());
                        // This happens for all four types, DB included, before the switch picks a
                        // helper.
                        InspectionFiles.deleteWithMediaScan(importDir, false);

                        if (pendingImportType != null) {
                            switch (pendingImportType) {
                                case PR:
                                    ImportExportHelper.runArchiveTaskWithCallback(backupDbFile.GetFile(), importDir, ImportActivity.this, StringResources.pr_importieren, null, true, false);
                                    break;
                                case PLV:
                                    ImportExportHelper.runArchiveTaskWithProgress(backupDbFile.GetFile(), importDir, ImportActivity.this, StringResources.plv_importieren, true, false);
                                    break;
                                case TV:
                                    ImportExportHelper.runArchiveTask(backupDbFile.GetFile(), importDir, ImportActivity.this, true, false);
                                    break;
                                // Unlike the other DB sources, this path does not use
                                // importDatabaseFromXml. It copies app.db to app_backup.db, unzips
                                // the archive into the root directory and copies app_backup.db
                                // back over app.db whenever the unpacked info file is missing or
                                // fails the package or database-version check.
                                case DB:
                                    File dbFile = getDatabasePath("app.db");
                                    File dbBackupFile = getDatabasePath("app_backup.db");
                                    // Removing the old backup first means the copy below always
                                    // comes from the current app.db.
                                    if (dbBackupFile.exists()) {
                                        dbBackupFile.delete();
                                    }

                                    // If copyFile reports failure the import stops with a toast
                                    // before anything is closed or unzipped, leaving app.db
                                    // untouched.
                                    if (!InspectionFiles.copyFile(dbFile, dbBackupFile)) {
                                        Toast.makeText(BaseActivity.getInstance(), getResources().getString(StringResources.android_meldet) + " Copy file failed! Please try again later!", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // The unzip target is the root directory itself, the folder
                                    // clearTempFiles sweeps and where the info file is looked up
                                    // afterwards.
                                    final File unzipTempFiles = new File(InspectionFiles.getRootDir());
                                    final File finalDbFile = dbFile;
                                    final File finalDbBackupFile = dbBackupFile;

                                    // Both outcomes delete picked_file.zip. A result that is null
                                    // or not a File counts as an unzip failure and is appended to
                                    // the unzip_fehler toast; only the three archive checks below
                                    // copy the backup back.
                                    UnzipTask unzipTask = new UnzipTask(backupDbFile.GetFile(), unzipTempFiles, ImportActivity.this, new TaskCallback() {
                                        @Override
                                        public void onCancelled(Configurable filter) {
                                            pickedFile.delete();
                                        }

                                        @Override
                                        public void onResult(Object obj) {
                                            pickedFile.delete();

                                            if (obj == null || !(obj instanceof File)) {
                                                Toast.makeText(ImportActivity.this, getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.unzip_fehler) + " - " + obj, Toast.LENGTH_LONG).show();
                                            } else {
                                                // getAssessmentDb is called here, after
                                                // closeAssessmentDb preceded the unzip, and before
                                                // the archive checks run.
                                                BaseActivity.getInstance().getAssessmentDb();

                                                // ArchiveInfo.load reads the file named info. plus
                                                // appId from the unzip folder; the code treats null
                                                // as a missing or unreadable info file.
                                                ArchiveInfo archiveInfo = ArchiveInfo.load(new File(unzipTempFiles, "info." + InspectionFiles.appId), ImportActivity.this);
                                                // Checks run in order: info file, package name,
                                                // database version. The first failure shows its
                                                // toast, copies app_backup.db back over app.db and
                                                // returns, so later checks and the success dialog
                                                // are skipped.
                                                if (archiveInfo == null) {
                                                    Toast.makeText(ImportActivity.this, getResources().getString(StringResources.unzip_wrong_infofile), Toast.LENGTH_LONG).show();
                                                    InspectionFiles.copyFile(finalDbBackupFile, finalDbFile);
                                                    return;
                                                } else if (!ImportExportHelper.isPackageNameValid(archiveInfo, ImportActivity.this, true)) {
                                                    Toast.makeText(ImportActivity.this, getResources().getString(StringResources.unzip_wrong_package), Toast.LENGTH_LONG).show();
                                                    InspectionFiles.copyFile(finalDbBackupFile, finalDbFile);
                                                    return;
                                                } else if (!ImportExportHelper.isDatabaseVersionSupported(archiveInfo)) {
                                                    Toast.makeText(ImportActivity.this, getResources().getString(StringResources.unzip_wrong_dbversion), Toast.LENGTH_LONG).show();
                                                    InspectionFiles.copyFile(finalDbBackupFile, finalDbFile);
                                                    return;
                                                }

                                                // On success a dialog offers OK, which only closes
                                                // it, and app_schliessen; the db_import_erfolgreich
                                                // toast is shown at the same time as the dialog.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getInstance());
                                                builder.setTitle(StringResources.db_import_erfolgreich);
                                                builder.setMessage(StringResources.db_import_restart);
                                                builder.setPositiveButton(android.R.string.ok, null);
                                                builder.setNeutralButton(StringResources.app_schliessen, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // killProcess targets this app's own process id; any
                                                            // exception from the block is ignored.
                                                            android.os.Process.killProcess(android.os.Process.myPid());

                                                            Intent intent = new Intent(Intent.ACTION_MAIN);
                                                            intent.addCategory(Intent.CATEGORY_HOME);
                                                            startActivity(intent);
                                                        } catch (Exception ex) {
                                                            // Ignore
                                                        }
                                                    }
                                                });
                                                builder.show();

                                                Toast.makeText(ImportActivity.this, StringResources.db_import_erfolgreich, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }, true, true);

                                    // closeAssessmentDb runs before the task is submitted to
                                    // AsyncTask's shared thread pool, so the database is already
                                    // closed when the unzip starts; swapping these two lines would
                                    // let the task begin with it still open.
                                    closeAssessmentDb();
                                    unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                                    break;
                            }
                        } else {
                            getLogger().error("onActivityResult importType is NULL!", (Object) null);
                            Toast.makeText(ImportActivity.this, getResources().getString(StringResources.android_meldet) + " " + getResources().getString(StringResources.error), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }, false, false);
        }
    }

    @Override
    public boolean usesOneDrive() {
        return true;
    }

    /**
     * Order: the temp import directory goes to deleteWithMediaScan, the views are wired, then the
     * launching intent is handled, so an import started from another app runs with the screen
     * already set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InspectionFiles.deleteWithMediaScan(new File(InspectionFiles.getTempImportDir()), false);
        initViews();
        handleIncomingIntent(getIntent());
    }

    /**
     * Runs when the existing activity receives a new intent: views and listeners are rebuilt and
     * the new intent, not getIntent(), is processed; the temp import directory is not passed to
     * deleteWithMediaScan on this path.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initViews();
        handleIncomingIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        InspectionTreeHelper.clearCaches();
    }

    /**
     * Only ACTION_VIEW intents are handled, and only while PreferenceUtils.hasUsage is true. A
     * file URI is classified by the end of its encoded path, a content URI is first copied into
     * the attachments folder, and any other scheme is rejected. Every path ends in
     * fileCallback.onFileReady, where a null type makes ImportPromptRunnable show the
     * falsches_dateiformat toast and finish the activity.
     */
    public void handleIncomingIntent(Intent intent) {
        try {
            // The usage check comes before the action check, so even a plain launch shows the
            // import_export_disabled toast when usage is off.
            if (!PreferenceUtils.hasUsage(this)) {
                Toast.makeText(this, getResources().getString(StringResources.import_export_disabled), Toast.LENGTH_LONG).show();
                return;
            }

            if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
                return;
            }

            Uri uri = intent.getData();
            getLogger().info("Started with: " + uri);

            // A VIEW intent without data, or a URI without a scheme, throws here; the outer catch
            // only prints the stack trace, so the user sees nothing.
            String scheme = uri.getScheme();
            // Shared with FileReadyCallback and read by ImportPromptRunnable; only the content
            // branch's catch blocks write it, storing the exception text so the rejection toast
            // can show the cause.
            final String[] error = new String[]{""};
            final FileCallback fileCallback = new FileReadyCallback(this, error);

            if (scheme.equals("file")) {
                final File fullFile = new File(uri
                        .getPath());

                // Suffixes are tested in the order photo, plan, tv, db against the encoded path,
                // so percent-escapes are not decoded for the match, while the File itself is built
                // from the decoded getPath().
                if (uri.getEncodedPath().endsWith(InspectionFiles.photoSuffix)) {
                    fileCallback.onFileReady(XmlImportTask.ImportType.INSPECTIONS, fullFile);
                } else if (uri.getEncodedPath().endsWith(InspectionFiles.planSuffix)) {
                    fileCallback.onFileReady(XmlImportTask.ImportType.INSPECTIONLISTS, fullFile);
                } else if (uri.getEncodedPath().endsWith(InspectionFiles.tvSuffix)) {
                    fileCallback.onFileReady(XmlImportTask.ImportType.TEXTTEMPLATES, fullFile);
                } else if (uri.getEncodedPath().endsWith(InspectionFiles.dbSuffix)) {
                    fileCallback.onFileReady(XmlImportTask.ImportType.DATABASE, fullFile);
                } else {
                    getLogger().info("Started with Scheme but unknown file ending!");
                    fileCallback.onFileReady(null, null);
                }

            } else if (scheme.equals("content")) {
                startRunnableTaskByIdSimple(StringResources.importieren, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // openInputStream may return null, which is reported as an unknown
                            // file before any copy is made.
                            InputStream inputStream = getContentResolver().openInputStream(uri);
                            if (inputStream == null) {
                                fileCallback.onFileReady(null, null);
                                getLogger().info("Attachment NULL!");
                                return;
                            }
                            // copy to a temp attachment file

                            String nameOfFile = null;
                            // DISPLAY_NAME is the only column requested. A null cursor or one with
                            // no row leaves nameOfFile null, and the cursor is closed in finally
                            // even when reading it fails.
                            String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};
                            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst()) {
                                        nameOfFile = cursor.getString(0);
                                    }
                                } finally {
                                    cursor.close();
                                }
                            }

                            File importFile = null;
                            XmlImportTask.ImportType importType = null;

                            // The lower-cased display name sets type and ending, tested in the
                            // order db, photo, plan, tv. With no name or no match the type stays
                            // null and the copy keeps appId as its ending. For example a name
                            // ending in planSuffix written in capitals still matches, giving type
                            // INSPECTIONLISTS and a copy named attachment plus planSuffix.
                            String fileEnding = InspectionFiles.appId;
                            if (!StringUtils.isBlank(nameOfFile)) {
                                if (nameOfFile.toLowerCase().endsWith(InspectionFiles.dbSuffix)) {
                                    importType = XmlImportTask.ImportType.DATABASE;
                                    fileEnding = InspectionFiles.dbSuffix;
                                } else if (nameOfFile.toLowerCase().endsWith(InspectionFiles.photoSuffix)) {
                                    importType = XmlImportTask.ImportType.INSPECTIONS;
                                    fileEnding = InspectionFiles.photoSuffix;
                                } else if (nameOfFile.toLowerCase().endsWith(InspectionFiles.planSuffix)) {
                                    importType = XmlImportTask.ImportType.INSPECTIONLISTS;
                                    fileEnding = InspectionFiles.planSuffix;
                                } else if (nameOfFile.toLowerCase().endsWith(InspectionFiles.tvSuffix)) {
                                    importType = XmlImportTask.ImportType.TEXTTEMPLATES;
                                    fileEnding = InspectionFiles.tvSuffix;
                                }
                            }

                            // The fixed name attachment plus ending means each incoming file of a
                            // given ending replaces the previous one; it is deleted and recreated
                            // empty before writing.
                            importFile = new File(InspectionFiles.getTempAttachmentsDir(), "attachment" + fileEnding);
                            if (importFile.exists()) {
                                importFile.delete();
                            }
                            importFile.createNewFile();
                            try {
                                FileOutputStream fileOutputStream = new FileOutputStream(importFile);
                                try {
                                    int read = 0;
                                    byte[] bytes = new byte[1024];
                                    // Copies 1 KiB at a time until read stops returning bytes; the
                                    // output and input streams are closed in nested finally blocks
                                    // even when a write fails.
                                    while ((read = inputStream.read(bytes)) > 0) {
                                        fileOutputStream.write(bytes, 0, read);
                                    }
                                } finally {
                                    fileOutputStream.close();
                                }
                            } finally {
                                inputStream.close();
                            }

                            final XmlImportTask.ImportType fImportType = importType;
                            final File fImportFile = importFile;
                            // The outcome is posted with runOnUiThread; an unknown type goes to
                            // detectArchiveType, whose own FileCallback forwards whatever type it
                            // reports to fileCallback.
                            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fImportType != null) {
                                        fileCallback.onFileReady(fImportType, fImportFile);
                                    } else {
                                        // file name was null or undetectable
                                        ImportExportHelper.detectArchiveType(fImportFile, ImportActivity.this, new FileCallback() {
                                            @Override
                                            public void onFileReady(XmlImportTask.ImportType importType, File importFile) {
                                                fileCallback.onFileReady(importType, importFile);
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (FileNotFoundException ex) {
                            // Each failure stores the exception text in error[0] before reporting
                            // a null type, so the rejection toast shows it; these calls are made
                            // straight from the task's runnable, and FileReadyCallback then posts
                            // the prompt to the UI thread.
                            ex.printStackTrace();
                            error[0] = ex.toString();
                            fileCallback.onFileReady(null, null);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            error[0] = ex.toString();
                            fileCallback.onFileReady(null, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            error[0] = ex.toString();
                            fileCallback.onFileReady(null, null);
                        }
                    }
                }, new TaskCallback() {
                    @Override
                    public void onCancelled(Configurable filter) {

                    }

                    @Override
                    public void onResult(Object obj) {

                    }
                }, false, false);
            } else {
                // Schemes other than file and content are logged and rejected as an unknown file,
                // which ends in the falsches_dateiformat toast and finish().
                getLogger().error("onCreate try to import file from other app", uri.getEncodedPath() + " - " + uri);
                fileCallback.onFileReady(null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the help overlay after the first layout pass: the global-layout listener stays
     * registered but doOnce lets its body run only once, and the overlay content is added 100 ms
     * later. Tapping the text, its container or the help layout hides it again.
     */
    @Override
    public void onStart2() {
        hideHelpLayer();

        // A one-element array because the anonymous listener can capture only effectively final
        // locals but must flip this flag.
        final boolean[] doOnce = new boolean[]{true};
        getDrawerLayout().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!doOnce[0]) { return; }
                        doOnce[0] = false;

                        getDrawerLayout().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                showHelpLayer();

                                RelativeLayout contentLayout = getHelpLayout();
                                View centeredText = View.inflate(ImportActivity.this, LayoutIds.centered_text, null);
                                contentLayout.addView(centeredText);
                                TextView text = (TextView) centeredText.findViewById(ViewIds.centered_text);
                                text.setText(getResources().getString(StringResources.help_import_hint_text));
                                text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideHelpLayer();
                                    }
                                });
                                centeredText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideHelpLayer();
                                    }
                                });
                                contentLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideHelpLayer();
                                    }
                                });
                            }
                        }, 100);
                    }

                });
    }

    /**
     * Decides whether to show the import help. It is shown when OVERSCREEN_HELP exists and is true
     * and has not yet been shown by this instance, or when OVERSCREEN_HELP_ONCE_IMPORT has never
     * been saved; otherwise it returns. For example, on a first visit with screen help off the
     * second branch applies, the once-setting is saved, and later visits return early.
     */
    @Override
    public void onSuccess() {
        if (!overscreenHelpShown && getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP)
                && getInspectionDb().getSetting(Setting.SettingType.OVERSCREEN_HELP).GetValue_AsBoolean()) {
            // show when help is enabled for screens and was not shown here yet
        } else if (!getInspectionDb().hasSetting(Setting.SettingType.OVERSCREEN_HELP_ONCE_IMPORT)) {
            // show only on the first start of this screen
        } else {
            return;
        }

        // Saved before showing, which closes the once-only branch for later visits, while the
        // instance flag stops repeats here when screen help stays on.
        getInspectionDb().saveSetting(new Setting(Setting.SettingType.OVERSCREEN_HELP_ONCE_IMPORT, true));
        overscreenHelpShown = true;
        onStart2();
    }

    @Override
    public void prepareMenu(Menu menu) {
        super.prepareMenu(menu);

        // The overflow item is shown and enabled only while CheckListApp reports it is
        // initialized; a menu without that item is left unchanged.
        MenuItem help = menu.findItem(ViewIds.overflow);
        if (help != null) {
            if (CheckListApp.getInstanceOrFail().isInitialized()) {
                help.setVisible(true).setEnabled(true);
            } else {
                help.setVisible(false).setEnabled(false);
            }
        }
    }

    @Override
    public void handleMenuItem(MenuItem item) {
        // The overflow item opens a popup inflated from popup_help. Its picks go through
        // onOptionsItemSelected, and onPrepareOptionsMenu is then applied to the popup's menu so
        // the normal preparation also reaches those items. Other items are ignored here.
        if (item.getItemId() == ViewIds.overflow) {
            PopupMenu popup = new PopupMenu(this, findViewById(ViewIds.overflow));
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    ImportActivity.this.onOptionsItemSelected(item);
                    // Returns false after forwarding, so this listener does not report the click
                    // as consumed.
                    return false;
                }
            });

            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(MenuIds.popup_help, popup.getMenu());
            popup.show();
            onPrepareOptionsMenu(popup.getMenu());
        }
    }
}

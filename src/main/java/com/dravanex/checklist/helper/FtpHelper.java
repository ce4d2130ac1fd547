/*
 * Static FTP operations built on Apache Commons Net: each network method opens its own FTPClient,
 * applies the shared timeout, logs in, switches to binary passive mode and, where a directory is
 * given, changes into it, then closes the client through closeClient. Results come back as values
 * rather than exceptions: null, a Boolean or a list for success, and a message string (or, for
 * listings, the exception object) for failure. "Cancelled" is returned when
 * FileTransactionHelper.isCancelled reports the passed Configurable as cancelled at one of the
 * check points. uploadFile stores to a temp_ name, then calls fileExists, deleteFile and
 * renameFile, each on a fresh connection, to move the file into place; on cancel it overwrites the
 * temp file through uploadFileSimple. Uploads and downloads push progress limits and size labels
 * into the Configurable; the only shared state is the lazily created logger and the timeout.
 */
package com.dravanex.checklist.helper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.io.output.ProxyOutputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.io.CopyStreamAdapter;

import app.resources.StringResources;
import com.dravanex.checklist.activities.base.BaseActivity;

public class FtpHelper
{
	private static TagLogger logger;
	/**
	 * Used as connect, default and socket timeout for every client created here, so a stalled
	 * server fails a call after 20 seconds of waiting instead of blocking indefinitely.
	 */
	private static int timeoutMillis = 20000;
	
	/**
	 * Creates the logger on first use and returns the same instance afterward; every method in
	 * this class logs through it.
	 */
	public static TagLogger getLogger()
	{
		if (logger == null)
		{
			logger = new TagLogger(FtpHelper.class);
		}
		return logger;
	}

	/**
	 * Returns Boolean.TRUE when a data stream opens for fileName and the reply is not 550,
	 * Boolean.FALSE otherwise, and a String message on cancel, login, directory or exception
	 * failure, so callers must test instanceof Boolean before casting.
	 */
	public static Object fileExists(String server, String userName,
			String password,
			String directory,
			String fileName,
			Configurable progressDialog)
	{
		getLogger().logDebug("Exists start " + fileName);
		Object result;
		FTPClient con = null;
		try
		{
			con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			// The cancel check comes only after connect returns, so a cancel during the connect
			// wait takes effect once the socket is up or the timeout fires.
			con.connect(server);
			con.setSoTimeout(timeoutMillis);
			if (FileTransactionHelper.isCancelled(progressDialog))
			{
				closeClient(con);
				return "Cancelled";
			}

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();
				if (!StringUtils.isBlank(directory))
				{
					if (!con.changeWorkingDirectory(directory))
					{
						closeClient(con);
						return "Couldnt change working directory!";
					}
				}

				// No bytes are read; opening the stream is the existence probe. Reply 550 means
				// the file is unavailable and counts as absent even if a stream object came back.
				InputStream input = con.retrieveFileStream(fileName);
				int returnCode = con.getReplyCode();
				boolean exists = true;
				if (input == null || returnCode == 550)
				{
					exists = false;
				}

				if (input != null)
				{
					input.close();
				}

				closeClient(con);
				result = exists;
			}
			else
			{
				result = "Could not login with the given credentials! " + con.getReplyCode();
				closeClient(con);
			}
		}
		catch (Exception ex)
		{
			// Any exception becomes its toString text as the result, so a network failure reaches
			// the caller as a String rather than as false; the client is closed only if it got
			// connected.
			ex.printStackTrace();
			result = ex.toString();
			if (con != null && con.isConnected())
			{
				closeClient(con);
			}
		}

		if (result instanceof Boolean)
		{
			getLogger().logDebug("Exists finished " + fileName + " - Exists? " + result);
		}
		else
		{
			getLogger().logDebug("Exists failed " + fileName + " - " + result);
		}

		return result;
	}
	
	/**
	 * Returns null on success, otherwise a message. The data goes to temp_ plus fileName first, so
	 * the target is replaced only after a full transfer: the session is closed, then fileExists
	 * and deleteFile clear an existing target and renameFile moves the temp file into place, each
	 * on new connections. previousProgress and maxProgressToIncrease map the byte count onto a
	 * slice of the progress range. doNotDeleteTempFileOnCancel keeps the partial temp file on
	 * cancel instead of overwriting it with an empty one.
	 */
	public static String uploadFile(
			String server, String userName,
			String password,
			String directory,
			String fileName,
			File localFile,
			final Configurable progressDialog,
			final String prefix,
			final float previousProgress,
			final float maxProgressToIncrease,
			boolean doNotDeleteTempFileOnCancel)
	{
		getLogger().logDebug("Upload start " + fileName + " from " + localFile);
		// Null arguments are rejected before any connection is opened.
		if (server == null)
		{
			return "FTP Server Url is NULL!";
		}
		if (fileName == null)
		{
			return "FTP Target File Name is NULL!";
		}
		if (localFile == null)
		{
			return "FTP Source File Name is NULL!";
		}

		FTPClient con = null;
		String result = null;
		try
		{
			con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			con.connect(server);
			con.setSoTimeout(timeoutMillis);
			if (FileTransactionHelper.isCancelled(progressDialog))
			{
				closeClient(con);
				return "Cancelled";
			}
			// Only chooses which resource string labels the progress; the .pdf test ignores case.
			boolean isPdf = fileName.toLowerCase().endsWith(".pdf");

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();
				if (!StringUtils.isBlank(directory))
				{
					if (!con.changeWorkingDirectory(directory))
					{
						closeClient(con);
						return "Couldnt change working directory!";
					}
				}

				// Read from the local file before the transfer as the progress total; a length of
				// 0 disables percentage updates.
				final long maxFileSize = localFile.length();
				if (FileTransactionHelper.isCancelled(progressDialog))
				{
					closeClient(con);
					return "Cancelled";
				}
				// Writing under a prefixed name keeps a partial upload from appearing under the
				// target name.
				String tempFileName = "temp_" + fileName;

				FileInputStream fis = null;
				OutputStream ftpOutput = null;
				try
				{
					fis = new FileInputStream(localFile);
					// storeFileStream starts the STOR transfer and hands back the data stream; the
					// transfer is finished only by closing that stream and calling
					// completePendingCommand below.
					ftpOutput = con.storeFileStream(tempFileName);
					byte[] buffer = new byte[4096];
					long bytesStoredTotal = 0;
					int bytesNumRead = 0;
					while ((bytesNumRead = fis.read(buffer)) != -1)
					{
						ftpOutput.write(buffer, 0, bytesNumRead);
						bytesStoredTotal += bytesNumRead;

						// Cancel and progress are checked only when the running total is a
						// multiple of 524288 bytes (512 KiB), e.g. after 128 full 4096-byte reads;
						// a short read changes which totals are hit. The <= 1 clause only matches
						// a total of one byte.
						if (progressDialog != null
								&& (bytesStoredTotal <= 1 || bytesStoredTotal % (512 * 1024) == 0))
						{
							// Cancel only breaks out while the control connection is still up;
							// after the break the streams are closed and the cancel branch after
							// the store block runs.
							if (FileTransactionHelper.isCancelled(progressDialog)
									&& con.isConnected())
							{
								getLogger().logDebug("Upload cancelled!");
								break;
							}

							// update % / progress
							if (maxProgressToIncrease > 0 && maxFileSize > 0)
							{
								// E.g. previousProgress 50, maxProgressToIncrease 40, 524288 of
								// 2097152 bytes stored: 40 * 524288 / 2097152 = 10, so the limit
								// becomes 60; the int cast truncates any fraction.
								float relativeAppended = maxProgressToIncrease * bytesStoredTotal / maxFileSize;
								getLogger().logDebug("Upload SetCompleted: " + (previousProgress + relativeAppended) + " - " + previousProgress + " + " + relativeAppended + "  MaxProgressToIncrease: " + maxProgressToIncrease);
								progressDialog.setLimit((int) (previousProgress + relativeAppended));
							}
							// The label is the optional prefix line, then the upload text, then
							// stored and total sizes in SI units.
							if (prefix != null)
							{
								if (isPdf)
								{
									progressDialog.setLabel(prefix + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.bericht_upload) + "\n" + formatSize(bytesStoredTotal, true) + " / " + formatSize(maxFileSize, true));
								}
								else
								{
									progressDialog.setLabel(prefix + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.datei_upload) + "\n" + formatSize(bytesStoredTotal, true) + " / " + formatSize(maxFileSize, true));
								}
							}
							else
							{
								if (isPdf)
								{
									progressDialog.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.bericht_upload) + "\n" + formatSize(bytesStoredTotal, true) + " / " + formatSize(maxFileSize, true));
								}
								else
								{
									progressDialog.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.datei_upload) + "\n" + formatSize(bytesStoredTotal, true) + " / " + formatSize(maxFileSize, true));
								}
							}
						}
					}

					// The data stream must be closed before completePendingCommand reads the
					// server's final reply to the STOR; false means the server did not confirm the
					// transfer.
					fis.close();
					ftpOutput.close();
					if (!con.completePendingCommand())
					{
						closeClient(con);
						return "CompletePendingCommand FALSE";
					}
				}
				catch (Exception exStore)
				{
					IOUtils.closeQuietly(fis);
					IOUtils.closeQuietly(ftpOutput);
					if (!FileTransactionHelper.isCancelled(progressDialog))
					{
						result = exStore.toString();
					}
					else
					{
						closeClient(con);

						if (!doNotDeleteTempFileOnCancel)
						{
							// overwrite the remote temp file with an empty file
							try
							{
								File emptyFile = new File(FileHelper.InspectionFiles.getTempUploadDir(), "empty_file.txt");
								if (!emptyFile.exists())
								{
									emptyFile.createNewFile();
								}
								// Replaces the remote temp file's contents with an empty local
								// file over a new connection; any failure in this cleanup is
								// ignored and the result stays Cancelled.
								uploadFileSimple(server, userName, password, directory, tempFileName, emptyFile);
							}
							catch (Exception exStoreEmptyEx)
							{
								// ignore
							}
						}
						return "Cancelled";
					}
				}

				getLogger().logDebug("Upload store finished " + fileName + " - " + con.getReplyCode() + " - " + con.getReplyString());

				// Handles a cancel seen after the store block, such as the loop break above.
				if (FileTransactionHelper.isCancelled(progressDialog))
				{
					try
					{
						// Shortens reads on the control connection to 1 ms so abort and
						// closeClient do not wait out the normal timeout.
						con.setSoTimeout(1);
					}
					catch (SocketException ex)
					{
						// ignore
					}
					try
					{
						con.abort();
					}
					catch (IOException e)
					{
						// ignore
					}

					closeClient(con);

					if (doNotDeleteTempFileOnCancel)
					{
						return "Cancelled";
					}

					// overwrite the remote temp file with an empty file
					try
					{
						File emptyFile = new File(FileHelper.InspectionFiles.getTempUploadDir(), "empty_file.txt");
						if (!emptyFile.exists())
						{
							emptyFile.createNewFile();
						}
						uploadFileSimple(server, userName, password, directory, tempFileName, emptyFile);
					}
					catch (Exception exStoreEmptyEx)
					{
						// ignore
					}

					return "Cancelled";
				}

				// 550 here means the server refused the file; no command has been sent since
				// completePendingCommand, so this is still its reply.
				if (con.getReplyCode() == 550)
				{
					closeClient(con);
					return "Failed uploading! File unavailable (e.g. file not found or no access)";
				}
				// The session ends here; the existence check, delete and rename each open their
				// own connection.
				closeClient(con);

				// remove an existing target file so the temp file can be renamed to it
				Object exists = result == null ? fileExists(server, userName, password, directory, fileName, progressDialog) : Boolean.FALSE;
				// A non-Boolean is fileExists's failure message; it stops the upload and leaves
				// the temp file on the server.
				if (exists instanceof Boolean)
				{
					if ((Boolean) exists)
					{
						String deleteResult = deleteFile(server, userName, password, directory, fileName, progressDialog);
						if (deleteResult != null)
						{
							getLogger().logDebug("Couldnt delete file to replace before renaming already uploaded file! " + fileName + " - " + deleteResult);
							return "Couldnt delete file to replace before renaming already uploaded file! " + deleteResult;
						}
					}
				}
				else
				{
					getLogger().logDebug("Failed checking exists! " + fileName + " - " + exists);
					return "Failed checking exists! " + fileName + " - " + exists;
				}

				if (result == null)
				{
					// renameFile checks for and deletes an existing target once more before
					// renaming.
					String renameResult = renameFile(directory, tempFileName, fileName, server, userName, password, progressDialog);

					if (renameResult != null)
					{
						result = "Failed to rename after upload! " + con.getReplyCode() + " - " + renameResult;
					}
				}

				// A non-null but blank result would be logged as success below, so it becomes an
				// explicit failure message.
				if (result != null && StringUtils.isBlank(result))
				{
					result = "Failed to store file! " + con.getReplyCode();
				}
			}
			else
			{
				result = "Could not login with the given credentials! " + con.getReplyCode();
			}
		}
		catch (Exception ex)
		{
			// Exceptions raised while cancelled, such as from a connection closed during cancel,
			// are reported as Cancelled instead of the exception text.
			if (FileTransactionHelper.isCancelled(progressDialog))
			{
				closeClient(con);
				return "Cancelled";
			}

			ex.printStackTrace();
			result = ex.toString();
		}

		if (StringUtils.isBlank(result))
		{
			getLogger().logDebug("Upload finished " + fileName + " from " + localFile);
		}
		else
		{
			getLogger().logDebug("Upload failed " + fileName + " from " + localFile + " - " + result);
		}

		return result;
	}
	
	/**
	 * Stores localFile as fileName in one storeFile call, with no temp name, progress or cancel
	 * checks; returns null on success or a message. uploadFile uses it to overwrite its temp file
	 * with an empty file after a cancel.
	 */
	public static String uploadFileSimple(String server, String userName,
			String password,
			String directory,
			String fileName,
			File localFile)
	{
		getLogger().logDebug("Upload start " + fileName + " from " + localFile);
		if (server == null)
		{
			return "FTP Server Url is NULL!";
		}
		if (fileName == null)
		{
			return "FTP Target File Name is NULL!";
		}
		if (localFile == null)
		{
			return "FTP Source File Name is NULL!";
		}

		String result = null;
		try
		{
			FTPClient con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			con.connect(server);
			con.setSoTimeout(timeoutMillis);

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();
				if (!StringUtils.isBlank(directory))
				{
					if (!con.changeWorkingDirectory(directory))
					{
						closeClient(con);
						return "Couldnt change working directory!";
					}
				}

				FileInputStream input = new FileInputStream(localFile);
				boolean storeResult;
				try
				{
					storeResult = con.storeFile(fileName, input);
				}
				finally
				{
					input.close();
					closeClient(con);
				}
				if (!storeResult)
				{
					result = "Failed to store file! " + con.getReplyCode();
				}
			}
			else
			{
				result = "Could not login with the given credentials! " + con.getReplyCode();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result = ex.toString();
		}

		if (StringUtils.isBlank(result))
		{
			getLogger().logDebug("Upload finished " + fileName + " from " + localFile);
		}
		else
		{
			getLogger().logDebug("Upload failed " + fileName + " from " + localFile + " - " + result);
		}

		return result;
	}
	
	/**
	 * Returns null when fileName was deleted, otherwise Cancelled, a message with the FTP reply
	 * code, or exception text. A missing file yields a failure message, which is why uploadFile
	 * and renameFile call fileExists first.
	 */
	public static String deleteFile(String server, String userName,
			String password,
			String directory,
			String fileName,
			Configurable progressDialog)
	{
		getLogger().logDebug("Delete start " + fileName);
		String result;
		FTPClient con = null;
		try
		{
			con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			con.connect(server);
			con.setSoTimeout(timeoutMillis);
			if (FileTransactionHelper.isCancelled(progressDialog))
			{
				closeClient(con);
				return "Cancelled";
			}

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();
				if (!StringUtils.isBlank(directory))
				{
					if (!con.changeWorkingDirectory(directory))
					{
						closeClient(con);
						return "Couldnt change working directory!";
					}
				}

				boolean deleteResult = con.deleteFile(fileName);

				if (!deleteResult)
				{
					closeClient(con);
					getLogger().logDebug("Couldnt delete file ! " + fileName + " - " + con.getReplyCode());
					return "Couldnt delete file! " + con.getReplyCode();
				}

				closeClient(con);

				result = null;
			}
			else
			{
				result = "Could not login with the given credentials! " + con.getReplyCode();
				closeClient(con);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result = ex.toString();
			if (con != null && con.isConnected())
			{
				closeClient(con);
			}
		}

		if (StringUtils.isBlank(result))
		{
			getLogger().logDebug("Delete finished " + fileName);
		}
		else
		{
			getLogger().logDebug("Delete failed " + fileName + " - " + result);
		}

		return result;
	}

	

	/**
	 * Picks the largest fitting unit: base 1000 with k, M, G when si is true, base 1024 with Ki,
	 * Mi, Gi otherwise. exp is the integer log of bytes in that base and selects the letter at exp
	 * - 1; e.g. 1536000 with si gives a log ratio of about 2.06, exp 2, letter M, 1536000 / 10^6 =
	 * 1.536, printed as 1.5 MB with the default locale's decimal mark. Counts below one unit are
	 * printed raw with B.
	 */
	public static String formatSize(long bytes, boolean si)
	{
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
		{
			return bytes + " B";
		}
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Logout and disconnect each have their own try, so a failed logout still disconnects;
	 * swallowing IOExceptions lets cancel and error paths call this on half-broken connections.
	 */
	public static void closeClient(FTPClient con)
	{
		try
		{
			con.logout();
		}
		catch (IOException e)
		{
			// ignore
		}
		try
		{
			con.disconnect();
		}
		catch (IOException e)
		{
			// ignore
		}
	}
	/**
	 * Connects and logs in to confirm host and credentials, returning null on success, otherwise
	 * Cancelled, a login message with the reply code, or exception text. The host is resolved
	 * through InetAddress first, so an unknown name fails as an exception before any connect.
	 */
	public static String testConnection(String server, String userName, String password, final Configurable cancelConfig)
	{
		try
		{
			FTPClient con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			con.connect(InetAddress.getByName(server));
			con.setSoTimeout(timeoutMillis);
			if (FileTransactionHelper.isCancelled(cancelConfig))
			{
				closeClient(con);
				return "Cancelled";
			}

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();
				if (FileTransactionHelper.isCancelled(cancelConfig))
				{
					closeClient(con);
					return "Cancelled";
				}
				closeClient(con);
				return null;
			}
			else
			{
				closeClient(con);
				return "Could not login with the given credentials! " + con.getReplyCode();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return ex.toString();
		}
	}
	
	/**
	 * Passes null for both prefixes and the postfix and returns whatever listFiles returns.
	 */
	public static Object listFilesSimple(
			String server,
			String userName,
			String password,
			String directory,
			final Configurable cancelConfig)
	{
		return listFiles(null, null, null, directory, server, userName, password, cancelConfig);
	}

	/**
	 * Renames oldName to newName inside directory over a dedicated connection, returning null on
	 * success. An existing newName is first checked and deleted through fileExists and deleteFile,
	 * which open their own connections while this one stays logged in.
	 */
	public static String renameFile(String directory, String oldName, String newName, String server, String userName, String password, Configurable progressDialog)
	{
		try
		{
			getLogger().logDebug("Rename " + oldName + " to " + newName);
			FTPClient con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			con.connect(InetAddress.getByName(server));
			con.setSoTimeout(timeoutMillis);
			if (FileTransactionHelper.isCancelled(progressDialog))
			{
				closeClient(con);
				return "Cancelled";
			}

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();
				if (FileTransactionHelper.isCancelled(progressDialog))
				{
					closeClient(con);
					return "Cancelled";
				}
				if (!StringUtils.isBlank(directory))
				{
					if (!con.changeWorkingDirectory(directory))
					{
						closeClient(con);
						return "Couldnt change working directory!";
					}
				}

				// delete an existing target file before renaming
				try
				{
					Object exists = fileExists(server, userName, password, directory, newName, progressDialog);
					if (exists instanceof Boolean)
					{
						if ((Boolean) exists)
						{
							String deleteResult = deleteFile(server, userName, password, directory, newName, progressDialog);

							if (deleteResult != null)
							{
								closeClient(con);
								getLogger().logDebug("Couldnt delete file to replace before renaming already uploaded file! " + newName + " - " + deleteResult);
								return "Couldnt delete file to replace before renaming already uploaded file! " + deleteResult;
							}
						}
					}
					else
					{
						closeClient(con);
						getLogger().logDebug("Failed checking exists! " + newName + " - " + exists);
						return "Failed checking exists! " + newName + " - " + exists;
					}

					// Both names are relative to the working directory set above.
					boolean result = con.rename(oldName, newName);
					if (result)
					{
						closeClient(con);
						getLogger().logDebug("Rename was successful " + oldName + " to " + newName);
						return null;
					}
					else
					{
						closeClient(con);
						getLogger().logDebug("Rename failed " + oldName + " to " + newName);
						return "Couldnt rename file! " + con.getReplyCode();
					}
				}
				catch (Exception exDel)
				{
					exDel.printStackTrace();
					closeClient(con);
					return exDel.toString() + " - " + con.getReplyCode();
				}
			}
			else
			{
				closeClient(con);
				return "Could not login with the given credentials! " + con.getReplyCode();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			getLogger().logDebug("Rename failed " + oldName + " to " + newName + " - " + ex.toString());
			return ex.toString();
		}
	}
	/**
	 * Returns a List of FTPFile entries passing the name filter, a String for cancel, login or
	 * directory failures, or the caught Exception object itself, so callers must check the type.
	 */
	public static Object listFiles(final String prefix2, final String prefix1, final String postFix,
			String directory,
			String server,
			String userName,
			String password,
			final Configurable cancelConfig)
	{
		List<FTPFile> files = new ArrayList<>();

		try
		{
			FTPClient con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			con.connect(InetAddress.getByName(server));
			con.setSoTimeout(timeoutMillis);

			if (FileTransactionHelper.isCancelled(cancelConfig))
			{
				closeClient(con);
				return "Cancelled";
			}

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();

				if (FileTransactionHelper.isCancelled(cancelConfig))
				{
					closeClient(con);
					return "Cancelled";
				}

				if (!StringUtils.isBlank(directory))
				{
					if (!con.changeWorkingDirectory(directory))
					{
						closeClient(con);

						return "Couldnt change working directory!";
					}
				}

				try
				{
					// The empty path lists the working directory. A name must start with prefix2
					// or prefix1 (either suffices, ignoring case) when either prefix is non-blank,
					// and must end with postFix when that is non-blank; e.g. prefix1 report with
					// postFix .pdf accepts Report_7.PDF but rejects report_7.txt and summary.pdf.
					FTPFile[] found = con.listFiles("", new FTPFileFilter()
					{
						@Override
						public boolean accept(FTPFile file)
						{
							boolean result = true;
							if (!StringUtils.isBlank(prefix2) || !StringUtils.isBlank(prefix1))
							{
								boolean criteriaMatches = false;
								if (!StringUtils.isBlank(prefix2))
								{
									if (file.getName().toLowerCase().startsWith(prefix2.toLowerCase()))
									{
										criteriaMatches = true;
									}
								}
								if (!criteriaMatches && !StringUtils.isBlank(prefix1))
								{
									if (file.getName().toLowerCase().startsWith(prefix1.toLowerCase()))
									{
										criteriaMatches = true;
									}
								}

								if (!criteriaMatches)
								{
									result = false;
								}
							}
							if (result == false)
							{
								return false;
							}
							if (!StringUtils.isBlank(postFix))
							{
								boolean criteriaMatches = false;
								if (file.getName().toLowerCase().endsWith(postFix.toLowerCase()))
								{
									criteriaMatches = true;
								}

								if (!criteriaMatches)
								{
									result = false;
								}
							}
							return result;
						}
					});

					for (FTPFile remoteFile : found)
					{
						files.add(remoteFile);

						// Cancel is checked after each entry is copied; a cancel discards the
						// collected entries and returns Cancelled.
						if (FileTransactionHelper.isCancelled(cancelConfig))
						{
							closeClient(con);
							return "Cancelled";
						}
					}

					closeClient(con);
					return files;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					closeClient(con);
					return ex;
				}
			}
			else
			{
				closeClient(con);
				return "Could not login with the given credentials! " + con.getReplyCode();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return ex;
		}
	}
	
	/**
	 * Returns null on success, otherwise a message. The remote size comes from a directory
	 * listing; retrieveFile then streams into a counting, buffered file stream while a copy-stream
	 * listener updates progress and handles cancel during the transfer.
	 */
	public static String downloadFile(
			String server, String userName,
			String password,
			String directory,
			String fileName,
			File localFile,
			final Configurable progressDialog,
			final String prefix,
			final float previousProgress,
			final float maxProgressToIncrease)
	{
		getLogger().logDebug("Download started " + fileName + " to " + localFile);
		FTPClient con = null;
		String result;
		try
		{
			con = new FTPClient();
			con.setConnectTimeout(timeoutMillis);
			con.setDefaultTimeout(timeoutMillis);
			con.connect(server);
			con.setSoTimeout(timeoutMillis);
			// setLimit(null) is sent before each blocking step (login, listing, transfer), while
			// no percentage has been computed yet.
			if (progressDialog != null)
			{
				progressDialog.setLimit(null);
			}
			if (FileTransactionHelper.isCancelled(progressDialog))
			{
				closeClient(con);
				return "Cancelled";
			}

			if (con.login(userName, password))
			{
				con.setFileType(FTP.BINARY_FILE_TYPE);
				con.enterLocalPassiveMode();
				if (progressDialog != null)
				{
					progressDialog.setLimit(null);
				}
				if (FileTransactionHelper.isCancelled(progressDialog))
				{
					closeClient(con);
					return "Cancelled";
				}
				if (!StringUtils.isBlank(directory))
				{
					if (!con.changeWorkingDirectory(directory))
					{
						closeClient(con);
						return "Couldnt change working directory!";
					}
				}

				long maxFileSize = 0;
				// The size comes from an exact name match in the listing; without a match it stays
				// 0 and the listener skips progress updates.
				FTPFile[] remoteFiles = con.listFiles();
				for (FTPFile remoteFile : remoteFiles)
				{
					if (remoteFile.getName().equals(fileName))
					{
						maxFileSize = remoteFile.getSize();
					}
				}
				if (progressDialog != null)
				{
					progressDialog.setLimit(null);
				}
				if (FileTransactionHelper.isCancelled(progressDialog))
				{
					closeClient(con);
					return "Cancelled";
				}

				final long totalSize = maxFileSize;
				final FTPClient finalCon = con;
				ProxyOutputStream os = null;

				try
				{
					// FileOutputStream truncates or creates localFile here, before the cancel
					// check below, so a cancel at that point still leaves an empty local file.
					os = new CountingOutputStream(new BufferedOutputStream(new FileOutputStream(localFile)));
					con.setCopyStreamListener(new CopyStreamAdapter()
					{
						// Commons Net calls this from inside retrieveFile as bytes are copied;
						// work is done only when the running total is at most one byte or a
						// multiple of 32768 bytes (32 KiB).
						@Override
						public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize)
						{
							// monitor transfer

							if (totalBytesTransferred <= 1 || totalBytesTransferred % (32 * 1024) == 0)
							{
								// On cancel the socket timeout drops to 1 ms, the transfer is
								// aborted and the client closed from inside the listener, which
								// cuts short the running retrieveFile.
								if (FileTransactionHelper.isCancelled(progressDialog))
								{
									getLogger().logDebug("Download cancelled!");
									try
									{
										finalCon.setSoTimeout(1);
									}
									catch (SocketException ex)
									{
										// ignore
									}
									try
									{
										finalCon.abort();
									}
									catch (IOException e)
									{
										// ignore
									}
									closeClient(finalCon);
									return;
								}

								// update % / progress
								if (progressDialog != null && totalSize > 0)
								{
									if (maxProgressToIncrease > 0)
									{
										// E.g. previousProgress 20, maxProgressToIncrease 80,
										// 65536 of 262144 bytes: 80 * 65536 / 262144 = 20, so the
										// limit becomes 40.
										float relativeAppended = maxProgressToIncrease * totalBytesTransferred / totalSize;
										getLogger().logDebug("Download SetCompleted: " + (previousProgress + relativeAppended) + " - " + previousProgress + " + " + relativeAppended + "  MaxProgressToIncrease: " + maxProgressToIncrease);
										progressDialog.setLimit((int) (previousProgress + relativeAppended));
									}
									if (prefix != null)
									{
										progressDialog.setLabel(prefix + "\n" + BaseActivity.getInstance().getResources().getString(StringResources.datei_download) + "\n" + formatSize(totalBytesTransferred, true) + " / " + formatSize(totalSize, true));
									}
									else
									{
										progressDialog.setLabel(BaseActivity.getInstance().getResources().getString(StringResources.datei_download) + "\n" + formatSize(totalBytesTransferred, true) + " / " + formatSize(totalSize, true));
									}
								}
							}
						}
					});

					if (progressDialog != null)
					{
						progressDialog.setLimit(null);
					}
					if (FileTransactionHelper.isCancelled(progressDialog))
					{
						result = "Cancelled";
					}
					else
					{
						// Sets a 1 MiB buffer for the transfer; progress still follows the
						// listener's byte counts.
						con.setBufferSize(1024 * 1024);
						if (con.retrieveFile(fileName, os))
						{
							result = null;
						}
						else
						{
							result = "Failed to retrieve file! " + con.getReplyCode();
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					result = ex.toString() + " - " + con.getReplyCode();
				}
				finally
				{
					// Closing flushes the buffered stream into localFile whatever retrieveFile
					// did.
					if (os != null)
					{
						os.close();
					}
				}
			}
			else
			{
				result = "Could not login with the given credentials! " + con.getReplyCode();
			}

			// Success and handled failures return here; the finally below still closes the client.
			getLogger().logDebug("Download finished " + fileName + " to " + localFile + " - " + result);
			return result;
		}
		catch (Exception ex)
		{
			// An exception while cancelled returns Cancelled and skips the failure log.
			if (FileTransactionHelper.isCancelled(progressDialog))
			{
				closeClient(con);
				return "Cancelled";
			}

			ex.printStackTrace();
			result = ex.toString();
		}
		finally
		{
			// Runs on every exit, including early returns that already closed the client;
			// closeClient ignores the IOExceptions a second close may raise.
			closeClient(con);
		}

		// Reached only from the outer catch when no cancel was reported.
		getLogger().logDebug("Download failed " + fileName + " to " + localFile + " - " + result);
		return result;
	}
	
}

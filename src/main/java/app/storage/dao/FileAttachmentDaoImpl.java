package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.FileAttachment;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for FileAttachment rows, keyed by UUID.
 */
public class FileAttachmentDaoImpl extends BaseDaoImpl<FileAttachment, UUID> {

	/**
	 * Builds the table mapping from the FileAttachment class itself.
	 */
	public FileAttachmentDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, FileAttachment.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public FileAttachmentDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<FileAttachment> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

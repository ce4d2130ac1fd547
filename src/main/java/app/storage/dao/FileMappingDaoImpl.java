package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.FileMapping;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for FileMapping rows, keyed by UUID.
 */
public class FileMappingDaoImpl extends BaseDaoImpl<FileMapping, UUID> {

	/**
	 * Builds the table mapping from the FileMapping class itself.
	 */
	public FileMappingDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, FileMapping.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public FileMappingDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<FileMapping> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

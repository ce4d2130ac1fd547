package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.InspectionList;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for InspectionList rows, keyed by UUID.
 */
public class InspectionListDaoImpl extends BaseDaoImpl<InspectionList, UUID> {

	/**
	 * Builds the table mapping from the InspectionList class itself.
	 */
	public InspectionListDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InspectionList.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public InspectionListDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<InspectionList> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

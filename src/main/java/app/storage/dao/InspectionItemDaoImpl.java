package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.InspectionItem;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for InspectionItem rows, keyed by UUID.
 */
public class InspectionItemDaoImpl extends BaseDaoImpl<InspectionItem, UUID> {

	/**
	 * Builds the table mapping from the InspectionItem class itself.
	 */
	public InspectionItemDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InspectionItem.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public InspectionItemDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<InspectionItem> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.InspectionPoint;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for InspectionPoint rows, keyed by UUID.
 */
public class InspectionPointDaoImpl extends BaseDaoImpl<InspectionPoint, UUID> {

	/**
	 * Builds the table mapping from the InspectionPoint class itself.
	 */
	public InspectionPointDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InspectionPoint.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public InspectionPointDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<InspectionPoint> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.InspectionSection;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for InspectionSection rows, keyed by UUID.
 */
public class InspectionSectionDaoImpl extends BaseDaoImpl<InspectionSection, UUID> {

	/**
	 * Builds the table mapping from the InspectionSection class itself.
	 */
	public InspectionSectionDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, InspectionSection.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public InspectionSectionDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<InspectionSection> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.Assessment;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for Assessment rows, keyed by UUID.
 */
public class AssessmentDaoImpl extends BaseDaoImpl<Assessment, UUID> {

	/**
	 * Builds the table mapping from the Assessment class itself.
	 */
	public AssessmentDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Assessment.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public AssessmentDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Assessment> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

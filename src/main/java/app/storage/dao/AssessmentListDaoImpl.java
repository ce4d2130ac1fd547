package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.AssessmentList;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for AssessmentList rows, keyed by UUID.
 */
public class AssessmentListDaoImpl extends BaseDaoImpl<AssessmentList, UUID> {

	/**
	 * Builds the table mapping from the AssessmentList class itself.
	 */
	public AssessmentListDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, AssessmentList.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public AssessmentListDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<AssessmentList> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

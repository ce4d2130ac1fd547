package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.TextTemplate;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for TextTemplate rows, keyed by UUID.
 */
public class TextTemplateDaoImpl extends BaseDaoImpl<TextTemplate, UUID> {

	/**
	 * Builds the table mapping from the TextTemplate class itself.
	 */
	public TextTemplateDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, TextTemplate.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public TextTemplateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<TextTemplate> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

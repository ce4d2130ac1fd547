package app.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.dravanex.checklist.data.Contact;

import java.sql.SQLException;
import java.util.UUID;

/**
 * ORMLite DAO implementation for Contact rows, keyed by UUID.
 */
public class ContactDaoImpl extends BaseDaoImpl<Contact, UUID> {

	/**
	 * Builds the table mapping from the Contact class itself.
	 */
	public ContactDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, Contact.class);
	}

	/**
	 * Uses the given table config instead of the class mapping.
	 */
	public ContactDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Contact> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

}

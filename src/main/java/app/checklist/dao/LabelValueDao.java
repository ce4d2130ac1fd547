/*
 * ORMLite DAO contract for LabelValue records keyed by UUID, adding nothing.
 */
package app.checklist.dao;

import com.j256.ormlite.dao.Dao;
import com.dravanex.checklist.data.LabelValue;

import java.util.UUID;

public interface LabelValueDao extends Dao<LabelValue, UUID> {

}

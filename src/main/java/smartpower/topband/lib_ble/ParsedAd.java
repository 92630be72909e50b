package smartpower.topband.lib_ble;

import java.util.List;
import java.util.UUID;

/**
 * What BLEManager.parseData reads out of a scan record.
 */
public class ParsedAd {
    /** The advertised service UUIDs, null when the advert lists none. */
    public List<UUID> uuids;
}

package com.fentaza.iConnect.acl.emu;

import com.fentaza.iConnect.acl.ACL;

/**
 *  The inbound 5250 data stream, what the terminal sends to the host.
 *  <p>
 *  Created by D5250Emu and handed to D5250Outbound.
 */
final class D5250Inbound
  implements ACL
{
}

// Stand-in for the Kuaishou Turbo monitor SDK's OAID supplier interface.
package com.kwai.monitor.log;

public interface OAIDProxy {

    String getOAID();
}

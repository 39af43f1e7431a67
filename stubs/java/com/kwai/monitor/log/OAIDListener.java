// Stand-in for the Kuaishou Turbo monitor SDK's OAID callback interface.
package com.kwai.monitor.log;

public interface OAIDListener {

    void OnOAIDValid(String oaid);
}

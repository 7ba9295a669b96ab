package uts.sdk.modules.wrsUtsMqtt;

public final class R {
    private R() {
    }
}

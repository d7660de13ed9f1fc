package igasserver;

/** /Park/m/gas/...: stations, comments, gas orders. */
final class GasService implements Service {
	private final State st;

	GasService(State st) {
		this.st = st;
	}

	public Object call(String m, Req r) {
		switch (m) {
		default:
			return null;
		}
	}
}

// Stand-in (stubs/): a session of the simulated native library.
package standin;

/**
 * Stand-in: one connection of the app to a simulated computer, as the native session library
 * would keep it.
 */
class RemoteSession {
	final RemoteComputer computer;
	/** 1 connected, -1 failed. */
	final int state;
	final int errorNumber;
	final int lastErrorCode;
	final String lastErrorString;
	boolean open;

	int answeredSequence = 0;
	int frameWidth = 0;
	int frameHeight = 0;
	boolean allBlocksChanged = true;
	long receivedBytes = 0;

	int videoWidth = 0;
	int videoHeight = 0;
	int videoFps = 0;
	int[] viewRect = new int[4];
	boolean videoRequired = false;
	long lastVideoTime = 0;

	boolean audioOn = false;
	boolean audioEnabled = true;
	int channels = 2;
	int samplerate = 44100;
	long audioStart = 0;
	long samplesSent = 0;

	RemoteSession(RemoteComputer computer, int errorNumber, int lastErrorCode, String lastErrorString) {
		this.computer = computer;
		this.errorNumber = errorNumber;
		this.lastErrorCode = lastErrorCode;
		this.lastErrorString = lastErrorString;
		state = (errorNumber == 0) ? 1 : -1;
		open = (state == 1);
	}

	boolean isConnected() {
		return open && computer != null && computer.running;
	}
}

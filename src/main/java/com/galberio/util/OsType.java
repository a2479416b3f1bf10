/*
 * Classifies the running platform from the os.name and os.arch system properties into integer
 * codes, which the public is-methods compare against. From these codes it also derives a list of
 * candidate serial port names and a serial type number. Each query reads the properties again.
 */
package com.galberio.util;

/** Metodi per la determinazione del tipo di piattaforma su cui gira il programma.
 */
public class OsType {
	static int getOsId() {
		String osName=System.getProperty("os.name");
		// Windows CE is tested before Windows because its name also starts with Windows; otherwise
		// it would return 0.
		if (osName.startsWith("Windows CE")) return 7;
		if (osName.startsWith("Windows")) return 0;
		if (osName.startsWith("Mac"))      return 1;
		if (osName.startsWith("da definire")) return 2;
		if (osName.startsWith("Linux"))    return 3;
		if (osName.startsWith("Sun"))      return 4;
		if (osName.startsWith("Irix"))     return 5;
		if (osName.startsWith("EPOC"))     return 6;
		// Any name matching no prefix, such as FreeBSD, gives 100, for which every platform test
		// returns false.
		return 100;
	}

	static int getArchId() {
		String archtype=System.getProperty("os.arch");
		if (archtype.equals("x86")) return 1000; // Intel
		if (archtype.equals("sparc")) return 1001;
		// Any other architecture, such as amd64, also returns 1000, so isX86 is true for
		// everything except sparc.
		return 1000;
	}

	public static boolean isX86() {
		return getArchId()==1000;
	}
	public static boolean isSparc() {
		return getArchId()==1001;
	}
	public static boolean isWindows() {
		return getOsId()==0;
	}
	public static boolean isMacOs() {
		return getOsId()==1;
	}
	public static boolean isNovell() {
		return getOsId()==2;
	}
	public static boolean isLinux() {
		return getOsId()==3;
	}
	public static boolean isSunOs() {
		return getOsId()==4;
	}
	public static boolean isSgi() {
		return getOsId()==5;
	}
	public static boolean isEpoc() {
		return getOsId()==6;
	}
	public static boolean isWinCE() {
		return getOsId()==7;
	}
	public static boolean isWindows98() {
		return System.getProperty("os.name").equals("Windows 98");
	}

	/**
	 * Returns a fixed list for the first matching platform, in the order tested here; nothing
	 * checks that the ports exist.
	 */
	public static String[] getComPortName() {
		if (isWindows()) {
			String strings[]={"COM1","COM2","COM3","COM4","COM5","COM6","COM7","COM8","COM9"};
			return strings;
		}
		if (isLinux()) {
			String strings[]={"/dev/ttyS0","/dev/ttyS1","/dev/ttyS2","/dev/ttyS3","/dev/ttyS4",
							  "/dev/ttyS5","/dev/ttyS6","/dev/ttyS7","/dev/ttyS8","/dev/ttyS9","/dev/ttyUSB0"};
			return strings;
		}
		if (isSunOs()) {
			String strings[]={"/dev/ttya","/dev/ttyb","/dev/ttyc","/dev/ttyd","/dev/ttye",
							  "/dev/ttyf","/dev/ttyg","/dev/ttyh","/dev/ttyi","/dev/ttyl"};
			return strings;
		}
		if (isSgi()) {
			String strings[]={"/dev/ttyd0","/dev/ttyd1","/dev/ttyd2","/dev/ttyd3","/dev/ttyd4","/dev/ttyd5","/dev/ttyd6","/dev/ttyd7","/dev/ttyd8","/dev/ttyd9"};
			return strings;
		}
		if (isEpoc()) {
			String strings[]={"COMM::0","COMM::1"};
			return strings;
		}
		if (isWinCE()) {
			String strings[]={"COM1","COM3"};
			return strings;
		}
		if (isMacOs()) {
			String strings[]={"/dev/tty.usbserial"};
			return strings;
		}
		// On an unmatched platform it prints a notice and returns a four-element list whose first
		// entry is the OS name between asterisks.
		System.out.println("Non so che nome dare alle seriali! Piattaforma non supportata?*"+System.getProperty("os.name")+"*");
		String strings[]={"*"+System.getProperty("os.name")+"*","che nome","dare","!?!"};
		return strings;
	}

	public static int getSerialType() {
		if (isWinCE()) return 1;
		// Only the exact name Windows 98 gives 2, and Windows CE is tested first for 1; every
		// other platform gives 0.
		if (isWindows98()) return 2;
		return 0;
	}
}

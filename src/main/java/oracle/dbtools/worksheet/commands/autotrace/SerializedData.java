package oracle.dbtools.worksheet.commands.autotrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Plan display choices kept between runs, in the file that the system property worksheet.settings
 * names, or in .worksheet-settings.ser in the user's home.
 */
public class SerializedData implements Serializable {
	private static final long serialVersionUID = 1L;

	static SerializedData instance;

	public boolean collapsePredNodes = false;

	/**
	 * The settings as the last write left them; the defaults when there is none.
	 */
	public static synchronized SerializedData getInstance() {
		if (instance == null) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
				instance = (SerializedData) in.readObject();
			} catch (IOException | ClassNotFoundException e) {
				instance = new SerializedData();
			}
		}
		return instance;
	}

	public static synchronized void write() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
			out.writeObject(getInstance());
		} catch (IOException e) {
			ExceptionHandler.handleException(e);
		}
	}

	private static File file() {
		return new File(System.getProperty("worksheet.settings",
				System.getProperty("user.home") + File.separator + ".worksheet-settings.ser"));
	}
}

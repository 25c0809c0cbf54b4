/*
 * Static helpers that read and write lists of operation configurations as XML through
 * XStreamWrapper. Each load or save builds a new wrapper for the given file. The root element
 * "configs" is aliased to List, and the annotations of List and the config class are processed.
 * That wrapper is also stored in a static field, which the next call overwrites. save gives new
 * uuids to configs that lack one, duplicateConfig copies a config under a new uuid, and saveAll
 * asks every registered operation to save its list.
 */
package hu.briletix.pdfterminator.operation;

import hu.briletix.pdfterminator.exception.PDFTerminatorException;
import hu.briletix.utils.xstream.XStreamWrapper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class OperationConfigXMLManager {

	private static Logger logger = Logger.getLogger(OperationConfigXMLManager.class.getName());
	private static XStreamWrapper xStreamWrapper;

	public static <T extends OperationBaseConfig> List<T> load(File xmlFile, Class<T> clazz) {
		List<T> configList;
		xStreamWrapper = getXStreamWrapper(xmlFile, clazz);
		try {
			// The cast is unchecked, so a file holding other element types is only detected where
			// the elements are used.
			configList = (List<T>) xStreamWrapper.load();
		} catch (Exception ex) {
			// Any failure, such as a missing or unreadable file, gives an empty, mutable list
			// instead of an exception.
			configList = new ArrayList<>();
		}
		return configList;
	}

	public static String createUuid() {
		return UUID.randomUUID().toString();
	}

	public static <T extends OperationBaseConfig> void save(File xmlFile, List<T> configList, Class<T> clazz)
			throws UnsupportedEncodingException, IOException {
		for (T config : configList) {
			// A config with a null or empty uuid gets a random one. Its name is cleared to null
			// before the list is written.
			if (StringUtils.isEmpty(config.getUuid())) {
				config.setUuid(createUuid());
				config.setName(null);
			}
		}
		xStreamWrapper = getXStreamWrapper(xmlFile, clazz);
		xStreamWrapper.save(configList);
	}

	private static <T extends OperationBaseConfig> XStreamWrapper getXStreamWrapper(File xmlFile, Class<T> clazz) {
		HashMap<String, Class> aliasList = new HashMap<>();
		aliasList.put("configs", List.class);
		xStreamWrapper = new XStreamWrapper(xmlFile, aliasList);
		xStreamWrapper.getXstream().processAnnotations(new Class[] { List.class, clazz });
		return xStreamWrapper;
	}

	public static <T extends OperationBaseConfig> T duplicateConfig(T config) throws IllegalAccessException, InstantiationException, InvocationTargetException, NoSuchMethodException {
		// This is a deep copy through Java serialization, so the config and everything it
		// references must be Serializable. The copy keeps the name and gets a new uuid.
		T newInstance= SerializationUtils.clone(config);
		newInstance.setUuid(createUuid());
		return newInstance;
	}

	public static void saveAll() throws IOException, PDFTerminatorException {
		List<Operation> operationList=OperationManager.getCurrentInstance().getOperationList();
		// Operations are saved in the manager's list order. The first exception stops the loop,
		// and the remaining operations are left unsaved.
		for (Operation operation:operationList){
			operation.saveConfigList();
		}
	}
}

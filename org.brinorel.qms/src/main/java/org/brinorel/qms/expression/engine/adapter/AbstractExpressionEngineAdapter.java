package org.brinorel.qms.expression.engine.adapter;

import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * Base for expression adapters: each is an EMF adapter that also evaluates as a Command, and
 * children are evaluated through the shared AdapterFactory.
 */
public abstract class AbstractExpressionEngineAdapter extends AdapterImpl
		implements Command {

	/**
	 * Static state shared by every adapter; the config file is read once, on the first logMessage
	 * call.
	 */
	private static boolean logMessage = false;
	private static boolean checkConfigFile = false;

	/** Creates the adapter for the given object.
	 * @param eObj
	 * @return Adapter
	 */
	protected Command createAdapter(EObject eObj) throws ExpressionEngineException {
		return AdapterFactory.createAdapter(eObj);
	}

	/** Creates the adapter for the given object and evaluates it.
	 * @param eObj
	 * @return Object result of executing the adapter
	 */
	protected Object executeAdapter(EObject eObj, Context context)
			throws ExpressionEngineException {
		return createAdapter(eObj).evaluate(context);
	}

	
	/** Prints the message to the registered tracer if logging is enabled.
	 * @param message
	 * 
	 */
	protected static void logMessage(Context context,String message){

		// Flag is set before the read, so the property is consulted only once even if it later
		// changes.
		if(!isCheckConfigFile()){
			setCheckConfigFile(true);
			setLogMessage(checkConfigFile());
		}

		// Nothing is printed unless logging is on and a tracer is registered for the context's
		// execution type.
		if(isLogMessage() && context.getConfiguration().getRegisteredExpressionTracer(context.getExecutionType()) != null){
			context.getConfiguration().getRegisteredExpressionTracer(context.getExecutionType()).printTrace(message);
		}
	}
	
	
	
	/**
	 * Any value other than exactly "true" or "false", including a missing key, is written back as
	 * "false".
	 */
	private static boolean checkConfigFile(){
		String key = "logOption";
		String logOption = PropertiesUtil.getProperty(key, "na");
		if (!logOption.equals("true") && !logOption.equals("false")) {
			logOption = "false";
			PropertiesUtil.setProperty(key, logOption);
		}
		
		// After the normalisation above only "true" or "false" can reach here, so the case folding
		// never changes the outcome.
		if(logOption.trim().toUpperCase().equals("TRUE")){
			return true;
		}else{
			return false;
		}
		
	}

	
	
	
	public static boolean isLogMessage() {
		return logMessage;
	}

	public static void setLogMessage(boolean logMessage) {
		AbstractExpressionEngineAdapter.logMessage = logMessage;
	}

	public static boolean isCheckConfigFile() {
		return checkConfigFile;
	}
	public static void setCheckConfigFile(boolean checkConfigFile) {
		AbstractExpressionEngineAdapter.checkConfigFile = checkConfigFile;
	}
}

/*
 * Lets a caller name a class and a static member as strings and get the outcome back as a JSON
 * text with keys isSuccess and res. Execute finds a public method by name, turns a delimited
 * argument string into typed values through Convert, and invokes it without an instance.
 * ReadStaticField reads a static field the same way. An exception becomes isSuccess false with the
 * exception text, and a name that matches nothing returns a message listing the names that were
 * seen.
 */
package com.pridevio.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReflectionHelper {
	/**
	 * Parses srcValue into the boxed type for int, long, float or double (primitive or wrapper),
	 * chosen by target's name. Any other type, String included, gets the string back as is. A
	 * value that does not parse throws NumberFormatException.
	 */
	static Object Convert(Class<?> target, String srcValue)
	{
		Object newValue = srcValue;
		String name = target.getName();
		if (name == int.class.getName() || name == Integer.class.getName()){
			newValue = Integer.parseInt(srcValue);
		}
		else if (name == long.class.getName() || name == Long.class.getName()){
			newValue = Long.parseLong(srcValue);
		}
		else if (name == float.class.getName() || name == Float.class.getName()){
			newValue = Float.parseFloat(srcValue);
		}
		else if (name == double.class.getName() || name == Double.class.getName()){
			newValue = Double.parseDouble(srcValue);
		}
		return newValue;
	}
	public static String Execute(String typeName /*类名*/,
			String methodName/*方法名*/,
			String params/*参数，多个参数用*#7370#分开*/
			) throws org.json.JSONException
	{
		JSONObject jsonObject = new JSONObject();
        StringBuilder finds = new StringBuilder();
		try {
			//Get the method
			Method[] methods = Class.forName(typeName).getMethods();
			
			for (Method method : methods) {
                finds.append(method.getName());
				// Only the first method with a matching name is tried, because both invoking and
				// failing end the call, so later overloads of the same name are never reached.
				if (!method.getName().equals(methodName))
                {
                    finds.append(";");
                    continue;
                }
                Object[] paramJava = null;
                if (params.length() > 0)
                {
                    // Example: params "3*#7370#4.5" for a method taking (int, double) becomes 3
                    // and 4.5. Fewer parts than parameters throws inside the loop and is reported
                    // as a failure; extra parts are ignored.
                    String[] units = params.split(Pattern.quote("*#7370#"));
                    Class<?>[] paramsType = method.getParameterTypes();
                    paramJava = new Object[paramsType.length];
                    for (int i = 0; i < paramsType.length; i++)
                    {
                        paramJava[i] = Convert(paramsType[i], units[i]);
                    }
                }
                // With a null target only static methods can succeed. An empty params string calls
                // the method with no arguments.
                Object result = method.invoke(null, paramJava);

                jsonObject.put("isSuccess", true);
                jsonObject.put("res", "");
                if(result != null)
                	jsonObject.put("res", result.toString());
                return jsonObject.toString();
			}
		} catch (Exception e) {
			jsonObject.put("isSuccess", false);
            jsonObject.put("res", e.toString());
            return jsonObject.toString();
		}
		jsonObject.put("isSuccess", false);
		jsonObject.put("res", "not found method." + "method name:" + methodName + " we have:" + finds.toString());
		return jsonObject.toString();
	}
	
	public static String G(String className) throws ClassNotFoundException
	{
		Method[] m=Class.forName(className).getMethods();
		String ret="";
		for(Method md:m)
		{
			ret+=md.getName();
			ret+=",";
		}
		return ret;
	}
    public static String ReadStaticField(String typeName/*类名*/,
			String fieldNamed/*变量名*/,
			String junk/*还没想好做什么用*/
			) throws JSONException
    {
    	JSONObject jsonObject = new JSONObject();
        StringBuilder finds = new StringBuilder();
    	try {
			// getDeclaredFields covers only fields declared on this class, not inherited ones.
			// setAccessible lets private fields be read, and a null value fails at toString and
			// comes back as isSuccess false.
			Field[] fields = Class.forName(typeName).getDeclaredFields();
			for(Field f : fields){
				finds.append(f.getName());
				finds.append(";");
				if (f.getName().equals(fieldNamed))
				{
					f.setAccessible(true);
					Object ret = f.get(null);
					jsonObject.put("isSuccess", true);
					jsonObject.put("res", ret.toString());
					return  jsonObject.toString();
				}
				
			}
		} catch (Exception e) {
			jsonObject.put("isSuccess", false);
            jsonObject.put("res", e.toString());
            return jsonObject.toString();
		}
    	jsonObject.put("isSuccess", false);
		jsonObject.put("res", "not found field." + "field name:" + fieldNamed + " we have:" + finds.toString());
		return jsonObject.toString();
    }

}

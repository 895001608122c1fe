/*
 * Maps an entry's source type code to a newly created validator on every call: SM, MG, O and MM
 * each get their own class, while V, F, null or any other code return null.
 */
package com.evtetec.components.uri.authconfig.validator;

public class AuthURIFactory{
	
	// 工具类，不允许实例化
	private AuthURIFactory(){
		
	}
	
	public static AuthURIValidator getNewInstance(String sourceType){
		return getInstance(sourceType);
	}
	
	private static AuthURIValidator getInstance(String sourceType){
		AuthURIValidator validator = null;
		if("SM".equals(sourceType)){
			validator = new MenuViewAuthURIValidator();
		}else if("MG".equals(sourceType)){
			validator = new MenuGrantAuthURIValidator();
		}else if("O".equals(sourceType)){
			validator = new CommonAuthURIValidator();
        }else if("MM".equals(sourceType)){
			validator = new ModuleMenuAuthURIValidator();
		}else if("V".equals(sourceType)){
			// 无对应验证器
		}else if("F".equals(sourceType)){
			// 无对应验证器
		}
		return validator;
	}

}

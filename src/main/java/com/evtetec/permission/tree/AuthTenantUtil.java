/*
 * Resolves a tenant code to a map of that tenant's record. In develop run mode it queries the
 * tenant table on the default database; otherwise it scans the cached TenantInfoList for a
 * matching tenant_code. Callers get null for a blank code or when no tenant matches.
 */
package com.evtetec.permission.tree;

import com.evtetec.cache.CacheFactory;
import com.evtetec.cache.ICache;
import com.evtetec.config.ConfigurationInfoFactory;
import com.evtetec.config.info.ConfigurationInfo;
import com.evtetec.db.Access;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.util.ListUtil;
import com.evtetec.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AuthTenantUtil
{
    private static final Logger LOGGER = Logger.getLogger(AuthTenantUtil.class);

    public static Map<String, String> getTenantInfo(String tenantCode)
    {
        // A null or empty code is logged and yields null without touching the database or the
        // cache.
        if (!StringUtil.hasValue(tenantCode))
        {
            LOGGER.error("租户空间标识为 NULL OR \"\" ");
            return null;
        }

        ConfigurationInfo info = ConfigurationInfoFactory.getConfigurationInfo();
        boolean isDev = info.isDevelopRunMode();
        // Develop mode reads the table directly, binding the code as a parameter, on the default
        // database rather than a tenant database.
        if (isDev)
        {
            String sql = "SELECT T.ID,T.TENANT_NAME,T.TENANT_CODE,T.DBCONN,T.DBTYPE,T.IDENTIFIER,T.CONNECTION_TYPE,"
                    + "T.DRIVER_CLASS,T.IS_DEFAULTDB,T.LOB_BUFFERSIZE,T.LOB_PROCESSORCLASS,T.DB_URL,T.USER_NAME,"
                    + "T.USER_PASSWORD,T.DB_MAXPOOLSIZE,T.DB_MINPOOLSIZE,T.DB_INITIALPOOLSIZE,T.DB_MAXIDELTIME,"
                    + "T.DB_CONNECTION_TYPE,T.TENANT_ADMIN,T.DOMAIN_ID FROM TS_HORIZON_TENANT T "
                    + "WHERE T.TENANT_CODE=?";
            String dbIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
            List<String> listConditions = new ArrayList<>();
            listConditions.add(tenantCode);
            return Access.getSingleMap(sql, listConditions, dbIdentifier);
        }

        ICache cache = CacheFactory.getCache();
        // Outside develop mode only the cache is consulted, and a missing or empty list yields
        // null.
        List<Map<String, String>> list = cache.get("TenantInfoList", List.class);
        if (!ListUtil.isEmpty(list))
        {
            for (Map<String, String> map : list)
            {
                // Matching uses exact, case-sensitive equality on the tenant_code key, and the
                // first match wins.
                if (tenantCode.equals(map.get("tenant_code")))
                {
                    return map;
                }
            }
        }

        return null;
    }
}

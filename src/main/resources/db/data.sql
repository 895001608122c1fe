-- Security module seed: idempotent, inserts only the rows that are missing, so edits made through the program (e.g. a changed password) are kept.
-- Tenant system, its server, the roleType dictionary
MERGE INTO TS_HORIZON_TENANT T USING (VALUES ('tenantsystem', '系统空间', 'system', 'h2', 'system', 'org.h2.Driver', '1', 'useradmin')) S (ID, TENANT_NAME, TENANT_CODE, DBTYPE, IDENTIFIER, DRIVER_CLASS, IS_DEFAULTDB, TENANT_ADMIN) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, TENANT_NAME, TENANT_CODE, DBTYPE, IDENTIFIER, DRIVER_CLASS, IS_DEFAULTDB, TENANT_ADMIN) VALUES (S.ID, S.TENANT_NAME, S.TENANT_CODE, S.DBTYPE, S.IDENTIFIER, S.DRIVER_CLASS, S.IS_DEFAULTDB, S.TENANT_ADMIN);
MERGE INTO TS_HORIZON_SERVER T USING (VALUES ('server_local', 'local', '本机服务器', 'http://localhost:8080', 1)) S (ID, SERVER_CODE, SERVER_NAME, SERVER_URI, ISCURRENT) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, SERVER_CODE, SERVER_NAME, SERVER_URI, ISCURRENT) VALUES (S.ID, S.SERVER_CODE, S.SERVER_NAME, S.SERVER_URI, S.ISCURRENT);
MERGE INTO TS_HORIZON_DICT T USING (VALUES
 ('dict_roletype', NULL, 'roleType', '角色类别', 1),
 ('dict_roletype_sys', 'dict_roletype', 'sys', '系统角色', 1),
 ('dict_roletype_business', 'dict_roletype', 'business', '业务角色', 2),
 ('dict_roletype_app', 'dict_roletype', 'app', '应用角色', 3)) S (ID, PARENT_ID, DICT_CODE, DICT_NAME, ORDER_NO) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, PARENT_ID, DICT_CODE, DICT_NAME, ORDER_NO) VALUES (S.ID, S.PARENT_ID, S.DICT_CODE, S.DICT_NAME, S.ORDER_NO);
-- Organization: root dept and work group (id root_node_id), deptsystem, users admin/admin and user1/user1 (PASSWORD = upper-case hex SHA-256)
MERGE INTO TO_HORIZON_DEPT T USING (VALUES
 ('root_node_id', NULL, '组织机构', 'root', 0, 1),
 ('deptsystem', 'root_node_id', '系统管理部', 'system', 1, 1)) S (ID, PARENT_ID, DEPT_NAME, DEPT_CODE, ORDER_NO, ACTIVE) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, PARENT_ID, DEPT_NAME, DEPT_CODE, ORDER_NO, ACTIVE) VALUES (S.ID, S.PARENT_ID, S.DEPT_NAME, S.DEPT_CODE, S.ORDER_NO, S.ACTIVE);
MERGE INTO TO_HORIZON_GROUP T USING (VALUES ('root_node_id', NULL, '工作组', 'root', NULL, 0)) S (ID, PARENT_ID, GROUP_NAME, GROUP_CODE, DEPT_ID, ORDER_NO) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, PARENT_ID, GROUP_NAME, GROUP_CODE, DEPT_ID, ORDER_NO) VALUES (S.ID, S.PARENT_ID, S.GROUP_NAME, S.GROUP_CODE, S.DEPT_ID, S.ORDER_NO);
MERGE INTO TO_HORIZON_USER T USING (VALUES
 ('useradmin', 'admin', '系统管理员', '8C6976E5B5410415BDE908BD4DEE15DFB167A9C873FC4BB8A81F6F2AB448A918', 1, 'default', 1, '2026-01-01 00:00:00'),
 ('useruser1', 'user1', '普通用户', '0A041B9462CAA4A31BAC3567E0B6E6FD9100787DB2AB433D96F6D178CABFCE90', 1, 'default', 2, '2026-01-01 00:00:00')) S (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE, USER_STYLE, ORDER_NO, CREATE_TIME) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, LOGIN_NAME, NAME, PASSWORD, ACTIVE, USER_STYLE, ORDER_NO, CREATE_TIME) VALUES (S.ID, S.LOGIN_NAME, S.NAME, S.PASSWORD, S.ACTIVE, S.USER_STYLE, S.ORDER_NO, S.CREATE_TIME);
MERGE INTO TOR_HORIZON_USER_DEPT T USING (VALUES
 ('ud_admin_system', 'useradmin', 'deptsystem', 1, 1, 1),
 ('ud_user1_system', 'useruser1', 'deptsystem', 1, 1, 2)) S (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE, ORDER_NO) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, USER_ID, DEPT_ID, ISDEFAULT, ACTIVE, ORDER_NO) VALUES (S.ID, S.USER_ID, S.DEPT_ID, S.ISDEFAULT, S.ACTIVE, S.ORDER_NO);
-- Role SYSTEM_ADMINISTRATOR, held by admin, listed in tenant system
MERGE INTO TO_HORIZON_ROLE T USING (VALUES ('rolesysadmin', '系统管理员', 'SYSTEM_ADMINISTRATOR', 'sys', 1, '系统管理员角色', '系统管理员', '2026-01-01 00:00:00', 0, NULL, 'sys')) S (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, ORDER_NO, COMMENTS, SIMPLE_NAME, CREATE_TIME, IS_PRIVATE, PARENT_ID, ROLE_CLASS) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, ROLE_NAME, ROLE_CODE, ROLE_TYPE, ORDER_NO, COMMENTS, SIMPLE_NAME, CREATE_TIME, IS_PRIVATE, PARENT_ID, ROLE_CLASS) VALUES (S.ID, S.ROLE_NAME, S.ROLE_CODE, S.ROLE_TYPE, S.ORDER_NO, S.COMMENTS, S.SIMPLE_NAME, S.CREATE_TIME, S.IS_PRIVATE, S.PARENT_ID, S.ROLE_CLASS);
MERGE INTO TPR_HORIZON_OBJ_ROLE T USING (VALUES ('objrole_admin_sysadmin', 'rolesysadmin', 'useradmin', 'U', 1, 0, '1')) S (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, ORDER_NO, VERIFY_TYPE, STATUS) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, ROLE_ID, OBJECT_ID, OBJECT_TYPE, ORDER_NO, VERIFY_TYPE, STATUS) VALUES (S.ID, S.ROLE_ID, S.OBJECT_ID, S.OBJECT_TYPE, S.ORDER_NO, S.VERIFY_TYPE, S.STATUS);
MERGE INTO TSR_HORIZON_TENANT_MODULE T USING (VALUES ('tm_system_sysadmin', 'system', 'rolesysadmin')) S (ID, TENANT_CODE, USSD_ID) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, TENANT_CODE, USSD_ID) VALUES (S.ID, S.TENANT_CODE, S.USSD_ID);
-- Menu root
MERGE INTO TS_HORIZON_MENU T USING (VALUES ('root_node_id', '菜单', 'root_node_id', 'root_sys_menu', NULL, 0, 1, 0, 0)) S (ID, MENU_NAME, MENU_CODE, MENU_IDENTITY, PARENT_ID, MENU_LEVEL, ACTIVE, ORDER_NO, IS_PRIVATE) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, MENU_NAME, MENU_CODE, MENU_IDENTITY, PARENT_ID, MENU_LEVEL, ACTIVE, ORDER_NO, IS_PRIVATE) VALUES (S.ID, S.MENU_NAME, S.MENU_CODE, S.MENU_IDENTITY, S.PARENT_ID, S.MENU_LEVEL, S.ACTIVE, S.ORDER_NO, S.IS_PRIVATE);
-- Resource groups (codes of AuthorizerStaticVar and AuthConstant; HZ2881... is the group PermissionGrantAction.bizRelease names)
MERGE INTO TP_HORIZON_RESOURCE_GROUP T USING (VALUES
 ('rg_usermenuoper', '用户菜单管理', 'USERMENUOPER', 1), ('rg_adminmenuoper', '系统菜单管理', 'ADMINMENUOPER', 2),
 ('rg_moduleoper', '模块管理', 'MODULEOPER', 3), ('rg_modulemenu', '模块菜单', 'MODULEMENU', 4),
 ('rg_moduletable', '表管理', 'MODULETABLE', 5), ('rg_moduleview', '视图管理', 'MODULEVIEW', 6),
 ('rg_viewbutton', '视图按钮', 'VIEWBUTTON', 7), ('rg_formbutton', '表单按钮', 'FORMBUTTON', 8),
 ('rg_secview', '分视图', 'SECVIEW', 9), ('rg_flowoper', '流程管理', 'FLOWOPER', 10),
 ('rg_orgoper', '组织机构管理', 'ORGOPER', 11), ('rg_roleoper', '角色管理', 'ROLEOPER', 12),
 ('rg_workgroupoper', '工作组管理', 'WORKGROUPOPER', 13), ('rg_tenantoper', '租户管理', 'TENANTOPER', 14),
 ('rg_sysmenuoper', '系统菜单资源', 'SYSMENUOPER', 15), ('rg_moduleoperres', '模块菜单资源', 'MODULEOPERRES', 16),
 ('rg_modulestable', '模块表资源', 'MODULESTABLE', 17), ('rg_modulesview', '模块视图资源', 'MODULESVIEW', 18),
 ('rg_sec_auth', '地址权限', 'SEC_AUTH', 19), ('rg_cms_column', '栏目管理', 'CMS_COLUMN', 20),
 ('rg_cms_infor', '信息管理', 'CMS_INFOR', 21), ('HZ2881c13b44a39c013b4505e00c0104', '生成器样式与按钮', 'GENERATOR_RES', 22)) S (ID, RES_GROUP_NAME, RES_GROUP_CODE, ORDER_NO) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, RES_GROUP_NAME, RES_GROUP_CODE, ORDER_NO) VALUES (S.ID, S.RES_GROUP_NAME, S.RES_GROUP_CODE, S.ORDER_NO);
-- Resources (one row per code; groups share them through TPR_HORIZON_RESOURCE_GROUP)
MERGE INTO TP_HORIZON_RESOURCE T USING (VALUES
 ('res_visit', '查看', 2, 'VISIT', 1), ('res_manage', '管理', 2, 'MANAGE', 2), ('res_select', '选择', 2, 'SELECT', 3),
 ('res_start', '启动', 2, 'START', 4), ('res_design', '设计', 2, 'DESIGN', 5), ('res_grant', '授权', 2, 'GRANT', 6),
 ('res_teanant_app', '租户应用', 2, 'TEANANT_APP', 7), ('res_teanant_manage', '租户管理', 2, 'TEANANT_MANAGE', 8),
 ('res_teanant_desinger', '租户设计', 2, 'TEANANT_DESINGER', 9), ('res_view', '浏览', 2, 'VIEW', 10),
 ('res_edit', '编辑', 2, 'EDIT', 11), ('res_delete', '删除', 2, 'DELETE', 12), ('res_modulegrant', '模块授权', 2, 'MODULEGRANT', 13)) S (ID, RES_NAME, RES_TYPE, RES_CODE, ORDER_NO) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, RES_NAME, RES_TYPE, RES_CODE, ORDER_NO) VALUES (S.ID, S.RES_NAME, S.RES_TYPE, S.RES_CODE, S.ORDER_NO);
MERGE INTO TPR_HORIZON_RESOURCE_GROUP T USING (VALUES
 ('rgr_usermenuoper_visit', 'res_visit', 'rg_usermenuoper', 1), ('rgr_usermenuoper_manage', 'res_manage', 'rg_usermenuoper', 2), ('rgr_usermenuoper_grant', 'res_grant', 'rg_usermenuoper', 3),
 ('rgr_adminmenuoper_visit', 'res_visit', 'rg_adminmenuoper', 1), ('rgr_adminmenuoper_manage', 'res_manage', 'rg_adminmenuoper', 2), ('rgr_adminmenuoper_grant', 'res_grant', 'rg_adminmenuoper', 3),
 ('rgr_moduleoper_visit', 'res_visit', 'rg_moduleoper', 1), ('rgr_moduleoper_design', 'res_design', 'rg_moduleoper', 2), ('rgr_moduleoper_grant', 'res_grant', 'rg_moduleoper', 3),
 ('rgr_modulemenu_visit', 'res_visit', 'rg_modulemenu', 1), ('rgr_modulemenu_design', 'res_design', 'rg_modulemenu', 2), ('rgr_modulemenu_grant', 'res_grant', 'rg_modulemenu', 3),
 ('rgr_moduletable_visit', 'res_visit', 'rg_moduletable', 1), ('rgr_moduletable_design', 'res_design', 'rg_moduletable', 2), ('rgr_moduletable_grant', 'res_grant', 'rg_moduletable', 3),
 ('rgr_moduleview_visit', 'res_visit', 'rg_moduleview', 1), ('rgr_moduleview_design', 'res_design', 'rg_moduleview', 2), ('rgr_moduleview_grant', 'res_grant', 'rg_moduleview', 3),
 ('rgr_viewbutton_visit', 'res_visit', 'rg_viewbutton', 1), ('rgr_viewbutton_design', 'res_design', 'rg_viewbutton', 2), ('rgr_viewbutton_grant', 'res_grant', 'rg_viewbutton', 3),
 ('rgr_formbutton_visit', 'res_visit', 'rg_formbutton', 1), ('rgr_formbutton_design', 'res_design', 'rg_formbutton', 2), ('rgr_formbutton_grant', 'res_grant', 'rg_formbutton', 3),
 ('rgr_secview_visit', 'res_visit', 'rg_secview', 1), ('rgr_secview_design', 'res_design', 'rg_secview', 2), ('rgr_secview_grant', 'res_grant', 'rg_secview', 3),
 ('rgr_flowoper_start', 'res_start', 'rg_flowoper', 1), ('rgr_flowoper_manage', 'res_manage', 'rg_flowoper', 2), ('rgr_flowoper_design', 'res_design', 'rg_flowoper', 3), ('rgr_flowoper_grant', 'res_grant', 'rg_flowoper', 4),
 ('rgr_orgoper_select', 'res_select', 'rg_orgoper', 1), ('rgr_orgoper_manage', 'res_manage', 'rg_orgoper', 2), ('rgr_orgoper_grant', 'res_grant', 'rg_orgoper', 3),
 ('rgr_roleoper_manage', 'res_manage', 'rg_roleoper', 1), ('rgr_roleoper_grant', 'res_grant', 'rg_roleoper', 2),
 ('rgr_workgroupoper_manage', 'res_manage', 'rg_workgroupoper', 1), ('rgr_workgroupoper_grant', 'res_grant', 'rg_workgroupoper', 2),
 ('rgr_tenantoper_teanant_app', 'res_teanant_app', 'rg_tenantoper', 1), ('rgr_tenantoper_teanant_manage', 'res_teanant_manage', 'rg_tenantoper', 2),
 ('rgr_tenantoper_teanant_desinger', 'res_teanant_desinger', 'rg_tenantoper', 3), ('rgr_tenantoper_grant', 'res_grant', 'rg_tenantoper', 4),
 ('rgr_sysmenuoper_view', 'res_view', 'rg_sysmenuoper', 1), ('rgr_sysmenuoper_edit', 'res_edit', 'rg_sysmenuoper', 2), ('rgr_sysmenuoper_delete', 'res_delete', 'rg_sysmenuoper', 3), ('rgr_sysmenuoper_grant', 'res_grant', 'rg_sysmenuoper', 4),
 ('rgr_moduleoperres_view', 'res_view', 'rg_moduleoperres', 1), ('rgr_moduleoperres_grant', 'res_grant', 'rg_moduleoperres', 2), ('rgr_moduleoperres_modulegrant', 'res_modulegrant', 'rg_moduleoperres', 3),
 ('rgr_modulestable_view', 'res_view', 'rg_modulestable', 1), ('rgr_modulestable_edit', 'res_edit', 'rg_modulestable', 2), ('rgr_modulestable_delete', 'res_delete', 'rg_modulestable', 3),
 ('rgr_modulesview_view', 'res_view', 'rg_modulesview', 1), ('rgr_modulesview_edit', 'res_edit', 'rg_modulesview', 2), ('rgr_modulesview_delete', 'res_delete', 'rg_modulesview', 3)) S (ID, RES_ID, RES_GROUP_ID, ORDER_NO) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, RES_ID, RES_GROUP_ID, ORDER_NO) VALUES (S.ID, S.RES_ID, S.RES_GROUP_ID, S.ORDER_NO);
-- Tenant grants of SYSTEM_ADMINISTRATOR on tenant system (what login checks: TEANANT_APP for user, TEANANT_MANAGE for manager, TEANANT_DESINGER for designer)
MERGE INTO TP_HORIZON_ROLE T USING (VALUES
 ('grant_sysadmin_teanant_app', 'rolesysadmin', 'res_teanant_app', 10, 'rg_tenantoper', -1, 'tenantsystem', 'TENANTOPER', '1'),
 ('grant_sysadmin_teanant_manage', 'rolesysadmin', 'res_teanant_manage', 10, 'rg_tenantoper', -1, 'tenantsystem', 'TENANTOPER', '1'),
 ('grant_sysadmin_teanant_desinger', 'rolesysadmin', 'res_teanant_desinger', 10, 'rg_tenantoper', -1, 'tenantsystem', 'TENANTOPER', '1'),
 ('grant_sysadmin_tenant_grant', 'rolesysadmin', 'res_grant', 10, 'rg_tenantoper', -1, 'tenantsystem', 'TENANTOPER', '1')) S (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) ON T.ID=S.ID
 WHEN NOT MATCHED THEN INSERT (ID, OBJECT_ID, RES_ID, RES_TYPE, RES_GROUP_ID, VERIFY_TYPE, BIZ_ID, BIZ_TYPE, STATUS) VALUES (S.ID, S.OBJECT_ID, S.RES_ID, S.RES_TYPE, S.RES_GROUP_ID, S.VERIFY_TYPE, S.BIZ_ID, S.BIZ_TYPE, S.STATUS);

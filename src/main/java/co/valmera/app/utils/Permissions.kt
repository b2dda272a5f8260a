package co.valmera.app.utils

/** The permissions a screen asks for, as PermissionEvent and the permission requests take them. */
fun permissionsOf(vararg permissions: String): Array<String> = arrayOf(*permissions)

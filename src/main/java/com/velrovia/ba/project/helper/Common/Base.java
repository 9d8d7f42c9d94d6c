/*
 * Subclass of UBase that adds no members of its own.
 */
package com.velrovia.ba.project.helper.Common;

import com.velrovia.ba.framework.core.UBase;

public class Base extends UBase {



}

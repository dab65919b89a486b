/*
 * Stand-in for the platform's plain base of HR bill operations.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class HRCoreBaseBillOp extends AbstractOperationServicePlugIn {
}

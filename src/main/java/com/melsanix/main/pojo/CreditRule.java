package com.melsanix.main.pojo;

/**
 * 积分规则. The reply of getscorerule.jsp holds "title" and "content" at the top level, the same
 * shape as a notice, so Gson fills the fields inherited from NoticeInfo.
 */
public class CreditRule extends NoticeInfo {
}

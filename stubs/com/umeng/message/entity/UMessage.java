// Stand-in for com.umeng.message.entity.UMessage: holds only the members this project calls (used as a type only).
package com.umeng.message.entity;

public class UMessage {
}

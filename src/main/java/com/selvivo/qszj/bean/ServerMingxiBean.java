/*
 * Declares no fields or methods; instances carry only Object's behaviour.
 */
package com.selvivo.qszj.bean;

public class ServerMingxiBean {

}

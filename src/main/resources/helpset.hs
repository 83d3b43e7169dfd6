<?xml version="1.0" encoding="ISO-8859-1"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<helpset version="2.0">
  <title>Stopwatch Help</title>
  <maps>
    <homeID>Introduction</homeID>
    <mapref location="help/map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>help/toc.xml</data>
  </view>
  <presentation default="true">
    <name>presentation</name>
    <size width="700" height="500"/>
    <location x="100" y="100"/>
    <title>Stopwatch Help</title>
  </presentation>
</helpset>

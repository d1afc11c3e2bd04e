#!/usr/bin/env python3
"""Resolve a README.md merge: Left out = kept by both sides (plus entries either side added);
other lines: ours, plus the lines theirs added, each appended at the end of the same section in ours."""
import re,subprocess
def show(stage):
    return subprocess.run(['git','show',f':{stage}:README.md'],capture_output=True,text=True).stdout
base,ours,theirs=show(1),show(2),show(3)
pat=re.compile(r'^- `(src/main/java/[^`]+)` — (.*)$',re.M)
B=dict(pat.findall(base)); O=dict(pat.findall(ours)); T=dict(pat.findall(theirs))
keys=(set(O)&set(T))|(set(O)-set(B))|(set(T)-set(B))
pick=lambda a,b: b if (a or '').startswith('does not compile') and b and not b.startswith('does not compile') else (a or b)
entries={k:pick(O.get(k),T.get(k)) for k in keys}
def strip(t): return [l for l in t.split('\n') if not pat.match(l)]
ol,tl,bl=strip(ours),strip(theirs),strip(base)
bset=set(bl); oset=set(ol)
sec=None; added={}
for l in tl:
    if l.startswith('## '): sec=l; continue
    if l in bset or l in oset: continue
    added.setdefault(sec,[]).append(l)
res=list(ol)
for sec,lines in added.items():
    if sec in res:
        i=res.index(sec)+1
        while i<len(res) and not res[i].startswith('## '): i+=1
        while res[i-1]=='' : i-=1
        res[i:i]=[l for l in lines if l.strip()]
    else:
        j=res.index('## Left out') if '## Left out' in res else len(res)
        res[j:j]=[sec]+lines+['']
t='\n'.join(res)
body=''.join(f'- `{p}` — {r}\n' for p,r in sorted(entries.items()))
i=t.index('## Left out\n'); j=t.find('\n## ',i+5)
s=t[i:j if j>=0 else len(t)].rstrip('\n')+'\n\n'+body
t=t[:i]+s+(t[j:] if j>=0 else '')
open('README.md','w').write(t)
print('entries',len(entries))
